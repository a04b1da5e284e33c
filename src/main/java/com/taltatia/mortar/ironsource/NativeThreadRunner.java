/*
 * Passes a task to NativeGameLib.queueNativeThreadTask, wrapped so it runs while holding the lock
 * from NativeGameLib.GetSyncObj().
 */
package com.taltatia.mortar.ironsource;

import com.taltatia.mortar.NativeGameLib;

class NativeThreadRunner {
    static void runOnNativeThread(Runnable task) {
        NativeGameLib.queueNativeThreadTask(
                () ->
                {
                    synchronized (NativeGameLib.GetSyncObj()) {
                        task.run();
                    }
                });
    }
}
