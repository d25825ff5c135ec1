package processing.test.bubble_rhyme;

@SuppressWarnings("all")
public final class BuildConfig {

  public static final boolean DEBUG = false;
}
