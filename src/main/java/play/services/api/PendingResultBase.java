/*
 * Declares two hooks for observing a pending result: a ResultCallback and a StatusListener that
 * receives a Status.
 */
package play.services.api;

import com.google.android.gms.common.api.Status;

public abstract class PendingResultBase {
    public interface StatusListener {
        void onStatus(Status s);
    }

    public abstract void setResultCallback(ResultCallback callback);
    public abstract void addStatusListener(StatusListener listener);
}
