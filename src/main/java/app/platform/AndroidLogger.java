/*
 * Sends the app's log calls to android.util.Log under one fixed tag, writing each message as "tag
 * - message" and passing the throwable along. Debug output is written only when the app is
 * debuggable or the verbose flag in app.util.Log is set. Error, info and warning always write.
 * Event and metric calls are dropped, and no session is kept.
 */
package app.platform;

import app.util.Log.LogHandler;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AndroidLogger implements LogHandler {
    /**
     * Read once in the constructor from the FLAG_DEBUGGABLE bit of the application flags, and
     * final afterwards.
     */
    public final boolean debuggable;

    public AndroidLogger(Context context) {
        boolean isDebuggable = false;
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            isDebuggable = true;
        }
        this.debuggable = isDebuggable;
    }

    @Override
    public void debug(String tag, String message, Throwable throwable) {
        if (this.debuggable || app.util.Log.verbose) {
            Log.d("WhisperLink", String.format("%s - %s", new Object[]{tag, message}), throwable);
        }
    }

    /**
     * Returns a new empty mutable map on every call. AndroidPlatform.registerServices adopts this
     * map as its feature registry and puts entries into it, so it must stay mutable.
     */
    public Map getLogAttributes() {
        return new HashMap();
    }

    @Override
    public void error(String tag, String message, Throwable throwable) {
        Log.e("WhisperLink", String.format("%s - %s", new Object[]{tag, message}), throwable);
    }

    @Override
    public void info(String tag, String message, Throwable throwable) {
        Log.i("WhisperLink", String.format("%s - %s", new Object[]{tag, message}), throwable);
    }

    @Override
    public void warning(String tag, String message, Throwable throwable) {
        Log.w("WhisperLink", String.format("%s - %s", new Object[]{tag, message}), throwable);
    }

    @Override
    public void event(String tag, String name, String detail, LogHandler.Phase phase) {
    }

    @Override
    public LogHandler.LogSession currentSession() {
        return null;
    }

    @Override
    public void metric(LogHandler.LogSession logSession, String name, LogHandler.MetricType metricType, double value) {
    }
}
