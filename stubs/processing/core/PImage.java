/*
 * Stand-in for Processing for Android's PImage: it only holds the decoded Bitmap. The renderer that
 * draws it is not rebuilt (see PApplet).
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
  public final Bitmap bitmap;

  public PImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }
}
