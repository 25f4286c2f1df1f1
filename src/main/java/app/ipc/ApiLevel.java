/*
 * Reports whether the device runs Android 13 (API 33) or later.
 */
package app.ipc;

import android.os.Build;

public abstract class ApiLevel {
  public static boolean isAndroid13OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }
}
