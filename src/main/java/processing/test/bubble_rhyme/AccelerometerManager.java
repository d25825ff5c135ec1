/*
 * Building a manager subscribes it to the accelerometer at once, so readings begin with no further
 * call. Because no Handler is passed, Android delivers each reading on the main thread.
 */
package processing.test.bubble_rhyme;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers with Android's SensorManager for the default accelerometer and hands each reading to the
 * sketch's accelerationEvent(x, y, z).
 */
public class AccelerometerManager implements SensorEventListener {
  private final Bubble_Rhyme sketch;

  public AccelerometerManager(Bubble_Rhyme sketch) {
    this.sketch = sketch;
    SensorManager manager = (SensorManager) sketch.getSystemService(Context.SENSOR_SERVICE);
    manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_GAME);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Android fills values with acceleration in m/s² along the device's x, y and z axes, in that
    // order.
    sketch.accelerationEvent(event.values[0], event.values[1], event.values[2]);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
