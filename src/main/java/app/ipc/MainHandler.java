package app.ipc;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
  /** The main looper. */
  public final Looper mainLooper = Looper.getMainLooper();

  /**
   * Instantiates a new main handler for a specified looper.
   *
   * @param looper the looper
   */
  public MainHandler(Looper looper) {
    // Messages run on the given looper, which need not be the main one.
    super(looper);
  }

  /**
   * Instantiates a new main handler with a callback.
   *
   * @param looper the looper
   * @param callback the callback
   */
  public MainHandler(Looper looper, Callback callback) {
    super(looper, callback);
  }
}
