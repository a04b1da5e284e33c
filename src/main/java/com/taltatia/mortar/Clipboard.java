/*
 * Puts a string on the system clipboard as a plain-text clip, replacing the primary clip, through
 * MortarApplication's context.
 */
package com.taltatia.mortar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard {

  public static void SetText(String text) {
    ClipboardManager clipboardManager = (ClipboardManager)MortarApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("label", text);
    clipboardManager.setPrimaryClip(clip);
  }
}
