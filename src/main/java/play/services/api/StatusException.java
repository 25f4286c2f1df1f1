/*
 * Checked exception wrapping a Status, with a message of the form "code: message".
 */
package play.services.api;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        // A null message becomes an empty string, so code 8 without a message reads "8: "; a null
        // status throws NullPointerException here.
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));

        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
