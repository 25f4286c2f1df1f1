package app.ipc;

import android.os.Build;

public abstract class ApiLevel {
  public static boolean isAndroid13OrLater() {
    // API level 33 is Android 13.
    return Build.VERSION.SDK_INT >= 33;
  }
}
