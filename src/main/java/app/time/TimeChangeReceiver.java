/*
 * Logs each clock or time-zone change broadcast by its action and does nothing else.
 */
package app.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.Log;

/**
 * Hears when the clock or the time zone is changed.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    /**
     * Register with this filter so that both actions are heard.
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.info("TimeChangeReceiver", "Time changed: " + intent.getAction());
    }
}
