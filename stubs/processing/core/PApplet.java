/*
 * Plain stand-in for the older Processing for Android core, in which PApplet is an Activity. It runs
 * the sketch as a phone would (setup, then draw() once a frame on the main thread, keys, threads,
 * timing, assets), but the engine and its renderer are not rebuilt: the drawing calls draw nothing.
 */
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class PApplet extends Activity {
  public static final int PORTRAIT = 1;
  public static final int CENTER = 3;
  public static final float PI = (float) Math.PI;

  public int width, height, displayWidth, displayHeight;
  public int keyCode;

  private final Random random = new Random();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private long start;
  private float frameRate = 60;

  private final Runnable frame = new Runnable() {
    @Override
    public void run() {
      if (isFinishing()) {
        return;
      }
      draw();
      handler.postDelayed(this, (long) (1000 / frameRate));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    start = SystemClock.uptimeMillis();
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    width = displayWidth = metrics.widthPixels;
    height = displayHeight = metrics.heightPixels;
    setup();
    handler.post(frame);
  }

  public void setup() {
  }

  public void draw() {
  }

  public void keyPressed() {
  }

  @Override
  public boolean onKeyDown(int code, KeyEvent event) {
    return surfaceKeyDown(code, event);
  }

  @Override
  public boolean onKeyUp(int code, KeyEvent event) {
    return surfaceKeyUp(code, event);
  }

  /** A press stores the key and calls keyPressed(); back closes the sketch unless keyPressed() cleared it. */
  public boolean surfaceKeyDown(int code, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      keyCode = code;
      keyPressed();
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        exit();
      }
    }
    return true;
  }

  public boolean surfaceKeyUp(int code, KeyEvent event) {
    return true;
  }

  public void exit() {
    finish();
  }

  public void orientation(int which) {
    setRequestedOrientation(which == PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  public void frameRate(float fps) {
    frameRate = fps;
  }

  /**
   * Empty here; in Processing, loop() restarts draw() calls stopped by noLoop(), and this stub
   * never stops them.
   */
  public void loop() {
  }

  /**
   * Empty here; in Processing, redraw() asks for one more draw() call, while this stub calls
   * draw() every frame anyway.
   */
  public void redraw() {
  }

  /** Runs the sketch's public method of that name on a new thread. */
  public void thread(final String name) {
    new Thread() {
      @Override
      public void run() {
        try {
          PApplet.this.getClass().getMethod(name).invoke(PApplet.this);
        } catch (ReflectiveOperationException e) {
          throw new RuntimeException(e);
        }
      }
    }.start();
  }

  public int millis() {
    return (int) (SystemClock.uptimeMillis() - start);
  }

  public void delay(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public PImage loadImage(String name) {
    try (InputStream in = getAssets().open(name)) {
      return new PImage(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      System.err.println("Could not load the image " + name + ": " + e);
      return null;
    }
  }

  public final float random(float high) {
    return random.nextFloat() * high;
  }

  public final float random(float low, float high) {
    return low + random(high - low);
  }

  public static int parseInt(float what) {
    return (int) what;
  }

  public static final float sqrt(float a) {
    return (float) Math.sqrt(a);
  }

  public static final float atan2(float y, float x) {
    return (float) Math.atan2(y, x);
  }

  public static final float cos(float angle) {
    return (float) Math.cos(angle);
  }

  public static final float sin(float angle) {
    return (float) Math.sin(angle);
  }

  public static final float abs(float n) {
    return Math.abs(n);
  }

  public static void println(String what) {
    System.out.println(what);
  }

  // The renderer is not rebuilt: these draw nothing.
  public void background(float r, float g, float b) {
  }

  public void fill(float... colour) {
  }

  public void noFill() {
  }

  public void stroke(float r, float g, float b) {
  }

  public void noStroke() {
  }

  public void strokeWeight(float weight) {
  }

  public void ellipse(float a, float b, float c, float d) {
  }

  public void rect(float a, float b, float c, float d) {
  }

  public void text(String str, float x, float y) {
  }

  public void textSize(float size) {
  }

  public void image(PImage img, float a, float b, float c, float d) {
  }

  public void imageMode(int mode) {
  }

  public void translate(float x, float y) {
  }

  public void rotate(float angle) {
  }

  public void pushMatrix() {
  }

  public void popMatrix() {
  }
}
