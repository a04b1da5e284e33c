/*
 * Runs native background work while the app is in the background. OnGoingBackground submits a loop
 * to the executor only if native code reports pending work. The loop then calls DoBackgroundWork
 * about every 16.67 ms until the work runs out or OnGoingForeground clears the volatile flag after
 * cancelling all work.
 */
package com.taltatia.mortar;

import java.util.concurrent.Executor;

public class AppBackgroundWorkManager {
  private volatile boolean m_active = false;
  private final Executor m_executor;

  public AppBackgroundWorkManager(Executor executor) {
    m_executor = executor;
  }

  private void run() {
    // The volatile flag is read on each pass, so a switch to the foreground stops the loop after
    // the current step.
    while (m_active && HasBackgroundWork()) {
      DoBackgroundWork();
      // The pause is 16 ms plus 666,666 ns, about one 60 Hz frame.
      try {
        // Give some breathing room for the main thread
        Thread.sleep(16, 666666);
      } catch (InterruptedException e) {
        // Interrupted by the executor's shutdown: the loop stops.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public void OnGoingBackground() {
    if (!HasBackgroundWork()) {
      return;
    }
    m_active = true;
    m_executor.execute(this::run);
  }

  public void OnGoingForeground() {
    CancelAllWork();
    m_active = false;
  }

  private static native boolean HasBackgroundWork();

  private static native void DoBackgroundWork();

  private static native void CancelAllWork();
}
