package errors;

import app.exception.ConnectionException;

/**
 * The failure a connection's response header reports.
 */
public class ResponseError extends ConnectionException {

    public ResponseError(int code, String message) {
        super(code, message);
    }
}
