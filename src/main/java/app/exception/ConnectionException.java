package app.exception;

import exceptions.WptException;

/**
 * A connection to a service failed, with the code of the failure.
 */
public class ConnectionException extends WptException {

    public ConnectionException(int code) {
        super(code, "Connection failed: " + code, null);
    }

    public ConnectionException(int code, Throwable cause) {
        super(code, cause == null ? "Connection failed: " + code : cause.getMessage(), cause);
    }

    public ConnectionException(int code, String message) {
        super(code, message, null);
    }
}
