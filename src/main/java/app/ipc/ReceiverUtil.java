/*
 * Registers a broadcast receiver, passing the exported flag on Android 13 and later and using the
 * two-argument registerReceiver on older versions.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public abstract class ReceiverUtil extends ContextCompat {

  public static Intent registerReceiverCompat(
      Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {

    if (ApiLevel.isAndroid13OrLater()) {
      // Inside this branch the check holds, so flags is RECEIVER_EXPORTED.
      int flags = ApiLevel.isAndroid13OrLater() ? Context.RECEIVER_EXPORTED : 0;
      return context.registerReceiver(broadcastReceiver, intentFilter, flags);
    } else {
      // Older releases lack the flags overload.
      return context.registerReceiver(broadcastReceiver, intentFilter);
    }
  }
}
