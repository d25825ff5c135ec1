/*
 * Drives the Bubble_Rhyme activity under Robolectric as a phone would. start() gives the device an
 * accelerometer, fixes each song's reported length and keeps the shadow of each MediaPlayer as it
 * is made, then builds and starts the activity. The helpers feed the sketch frames (main-looper
 * time), keys, taps and tilts. The tests then check its public fields, the shadow player's state
 * and data source, toasts and dialogs. The position bar is updated by a thread running in real
 * time, so tests reading it poll with await(), and stopMusicThread() clears the sketch's running
 * flag after each test.
 */
package processing.test.bubble_rhyme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BubbleRhymeTest {
  private SensorManager sensors;
  private Sensor accelerometer;
  /**
   * Milliseconds, so 135000 is 2:15 as the bar shows it. A test may change it before its first tap
   * because the provider in start() reads this field when called, not when registered.
   */
  private int songLength = 135000;
  /**
   * The shadow of the latest MediaPlayer created, set by the create listener in start().
   */
  private ShadowMediaPlayer media;
  private ActivityController<Bubble_Rhyme> controller;
  private Bubble_Rhyme sketch;

  @Before
  public void start() {
    sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    // The second argument is a preparation delay of 0 ms, so prepare() finishes at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(songLength, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    // A song's data source is then its asset's offset in the package, which names the file.
    DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
    // setup() takes the activity through create, start and resume, so the sketch's setup() has run
    // and its first frame is posted before any test begins.
    controller = Robolectric.buildActivity(Bubble_Rhyme.class).setup();
    sketch = controller.get();
  }

  @After
  public void stopMusicThread() {
    sketch.running = false;
  }

  private void frames(long ms) {
    // Advances the main looper's clock, running every frame posted within that time; each frame
    // reposts itself, so the number of draw() calls grows with ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void key(int code) {
    sketch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    sketch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    // Idling runs anything the key posted to the main thread, such as a dialog, before the caller
    // asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void tap(float x, float y) {
    // Only a press is sent, and the asserts right after tapBall show the sketch acts on it alone.
    sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
  }

  /** Taps ball k, with every other ball moved off the screen. */
  private Bubble_Rhyme.Ball tapBall(int k) {
    for (Bubble_Rhyme.Ball ball : sketch.balls) {
      // Parking the others far off screen leaves ball k as the only one under the tap point.
      ball.x = -1000;
    }
    Bubble_Rhyme.Ball ball = sketch.balls[k];
    ball.x = sketch.width / 2f;
    ball.y = sketch.height / 2f;
    tap(ball.x, ball.y);
    return ball;
  }

  /** The musicPos thread ticks once a second of real time: waits up to 3 s for it. */
  private void await(BooleanSupplier done) throws InterruptedException {
    // Real time, not looper time: the bar thread is outside the looper. On timeout it returns
    // quietly and the caller's assert reports the failure.
    long end = System.currentTimeMillis() + 3000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  private void awaitBar(String text) throws InterruptedException {
    await(() -> text.equals(sketch.txtPos));
    // Asserting after the wait gives the expected and actual text when the bar never arrived.
    assertEquals(text, sketch.txtPos);
  }

  private void tilt(float x, float y, float z) {
    // Every registered listener is called synchronously, so AccelerometerManager has forwarded the
    // reading before this returns.
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
  }

  private DataSource asset(String name) throws IOException {
    try (AssetFileDescriptor file = sketch.getAssets().openFd(name)) {
      return DataSource.toDataSource(String.valueOf(file.getStartOffset()));
    }
  }

  @Test
  public void startCreatesTheBallsWithTheirSongsAndPictures() {
    assertEquals(25, sketch.balls.length);
    for (int i = 0; i < 25; i++) {
      Bubble_Rhyme.Ball ball = sketch.balls[i];
      // The first 19 balls carry numbers 0 to 18 in order, so every song sits on at least one
      // ball; the last 6 may repeat any of them.
      assertTrue(i < 19 ? ball.number == i : ball.number >= 0 && ball.number < 19);
      assertNotNull(ball.pict.bitmap);
    }
    assertEquals("For a better experience, lock the rotation to the default portrait display",
        ShadowToast.getTextOfLatestToast());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sketch.getRequestedOrientation());
  }

  @Test
  public void framesKeepTheBallsInsideAndPushOverlappingBallsApart() {
    frames(2000);
    for (Bubble_Rhyme.Ball ball : sketch.balls) {
      assertTrue(ball.x - ball.diameter / 2 >= 0 && ball.x + ball.diameter / 2 <= sketch.width);
      assertTrue(ball.y - ball.diameter / 2 >= 0 && ball.y + ball.diameter / 2 <= sketch.height);
    }
    // Only two balls are kept, so the pair below is checked without the others.
    sketch.numBalls = 2;
    Bubble_Rhyme.Ball a = sketch.balls[0];
    Bubble_Rhyme.Ball b = sketch.balls[1];
    a.x = b.x = 100;
    a.y = 100;
    // Centres start 10 px apart, less than the sum of the radii, so the balls overlap.
    b.y = 110;
    a.vx = a.vy = b.vx = b.vy = 0;
    frames(34);
    // After a couple of frames the gap between centres must exceed the sum of radii.
    assertTrue(b.y - a.y > (a.diameter + b.diameter) / 2);
  }

  @Test
  public void tiltReachesTheSketchAndTheBallsFallTowardTheLoweredEdge() {
    tilt(-5, 0, 8);
    assertEquals(-5, sketch.ax, 0);
    assertEquals(0, sketch.ay, 0);
    assertEquals(8, sketch.az, 0);
    sketch.numBalls = 1;
    Bubble_Rhyme.Ball ball = sketch.balls[0];
    ball.x = sketch.width / 2f;
    ball.vx = 0;
    frames(500);
    // With x at -5, the ball drifts toward larger x from mid-screen.
    assertTrue(ball.x > sketch.width / 2f);
    // A second reading must replace the first, not add to it.
    tilt(1, 2, 3);
    assertEquals(1, sketch.ax, 0);
    assertEquals(2, sketch.ay, 0);
    assertEquals(3, sketch.az, 0);
  }

  @Test
  public void tapPlaysTheBallsSongAndRunsItsWavesForThreeSeconds() throws IOException {
    // Index 21 is past 18, so its number is random and the song is looked up through ball.number.
    Bubble_Rhyme.Ball ball = tapBall(21);
    assertEquals(State.STARTED, media.getState());
    assertEquals(asset(ball.animalMusic[ball.number]), media.getDataSource());
    assertEquals(ball.songName[ball.number] + " playing.", ShadowToast.getTextOfLatestToast());
    assertTrue(sketch.bDisplay);
    ShadowToast.reset();
    // A corner tap lands on no ball and must show no toast.
    tap(5, 5);
    assertNull(ShadowToast.getTextOfLatestToast());
    frames(2900);
    assertTrue(ball.stateON);
    // At 2.9 s the waves are still running; at 3.1 s they have stopped and diameter1 is back to 0.
    assertTrue(ball.diameter2 > ball.diameter && ball.diameter1 != -40);
    frames(200);
    assertFalse(ball.stateON);
    assertEquals(0, ball.diameter1, 0);
  }

  @Test
  public void positionBarShowsUntilTheSongEnds() throws InterruptedException {
    tapBall(0);
    // Looper time also moves the shadow player's position, so 5000 ms puts playback at 0:05.
    frames(5000);
    awaitBar("00:05 of 02:15");
    frames(10000);
    awaitBar("00:15 of 02:15");
    assertTrue(sketch.bDisplay);
    // 5 + 10 + 121 s is 136 s, past the 135 s song, so the bar must hide.
    frames(121000);
    await(() -> !sketch.bDisplay);
    assertFalse(sketch.bDisplay);
  }

  @Test
  public void positionBarShowsForASongOfWholeMinutes() throws InterruptedException {
    // Set before the tap, so the provider reports 2:00 when the song is loaded.
    songLength = 120000;
    tapBall(0);
    Thread.sleep(1200); // a tick at 0:00, whose seconds equal the duration's
    frames(5000);
    awaitBar("00:05 of 02:00");
  }

  @Test
  public void backOncePausesTheMusicAndStaysOpen() {
    tapBall(0);
    frames(1000);
    // PApplet closes the sketch on back unless keyPressed() clears keyCode, so staying open shows
    // the sketch cleared it.
    key(KeyEvent.KEYCODE_BACK);
    assertEquals(State.PAUSED, media.getState());
    assertFalse(sketch.bDisplay);
    assertEquals("Music stopped. Press twice to exit", ShadowToast.getTextOfLatestToast());
    assertFalse(sketch.isFinishing());
  }

  @Test
  public void backTwiceAsksToExitAndNoDisarmsItAndYesClosesTheSketch() {
    key(KeyEvent.KEYCODE_BACK);
    key(KeyEvent.KEYCODE_BACK);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to Exit", shadowOf(dialog).getMessage());
    // No disarms the exit: a third back only pauses again, and no second dialog is shown.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowToast.reset();
    key(KeyEvent.KEYCODE_BACK);
    assertEquals("Music stopped. Press twice to exit", ShadowToast.getTextOfLatestToast());
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    key(KeyEvent.KEYCODE_BACK);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(sketch.isFinishing());
    // Finishing the lifecycle must clear running and release the player, leaving it in END.
    controller.pause().stop().destroy();
    assertFalse(sketch.running);
    assertEquals(State.END, media.getState());
  }

  @Test
  public void menuKeyShowsTheAboutDialog() {
    // The About dialog comes from the menu key alone, with no prior back.
    key(KeyEvent.KEYCODE_MENU);
    assertEquals(1, ShadowDialog.getShownDialogs().size());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("About", shadowOf(dialog).getTitle());
    assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This application was made by"));
  }
}
