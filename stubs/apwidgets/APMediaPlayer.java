/*
 * Small replacement for APWidgets' APMediaPlayer, written from the sketch's calls: it plays a song
 * file from the app's assets through Android's own MediaPlayer.
 */
package apwidgets;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import java.io.IOException;
import processing.core.PApplet;

public class APMediaPlayer {
  private final PApplet sketch;
  private final MediaPlayer player = new MediaPlayer();
  private boolean loaded;

  public APMediaPlayer(PApplet sketch) {
    this.sketch = sketch;
  }

  /** Resets the player and loads the named asset, ready to start. */
  public void setMediaFile(String name) {
    player.reset();
    loaded = false;
    try (AssetFileDescriptor file = sketch.getAssets().openFd(name)) {
      player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      player.prepare();
      loaded = true;
    } catch (IOException e) {
      System.err.println("Could not load the song " + name + ": " + e);
    }
  }

  public void start() {
    player.start();
  }

  public void pause() {
    player.pause();
  }

  public void release() {
    player.release();
  }

  public int getCurrentPosition() {
    return player.getCurrentPosition();
  }

  /** Before a song is loaded there is none to measure: 0, as a new phone player answers. */
  public int getDuration() {
    return loaded ? player.getDuration() : 0;
  }
}
