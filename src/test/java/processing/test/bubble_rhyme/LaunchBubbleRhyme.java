package processing.test.bubble_rhyme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the phone. This does the phone's part only: it gives the device an
 * accelerometer, tells Robolectric's MediaPlayer how long a song lasts (it decodes no audio), starts
 * the activity as Android would, runs a few seconds of frames and prints the toast on the screen.
 * Run it with: mvn -B test -Dtest=LaunchBubbleRhyme
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchBubbleRhyme {
  @Test
  public void start() {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    // No data source transform is set, so every song reports 135000 ms, that is 02:15.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(135000, 0));
    Robolectric.buildActivity(Bubble_Rhyme.class).setup();
    // Three seconds of looper time, about 180 frames at the stub's 60 fps.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    // Prints null if no toast was shown.
    System.out.println(ShadowToast.getTextOfLatestToast());
  }
}
