/*
 * Small replacement for Ketai's KetaiAlertDialog, written from the sketch's call: a message dialog
 * with one OK button, on Android's own AlertDialog.
 */
package ketai.ui;

import android.app.AlertDialog;
import processing.core.PApplet;

public class KetaiAlertDialog {
  public static void popup(final PApplet parent, final String title, final String message) {
    parent.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        new AlertDialog.Builder(parent).setTitle(title).setMessage(message)
            .setPositiveButton("OK", null).show();
      }
    });
  }
}
