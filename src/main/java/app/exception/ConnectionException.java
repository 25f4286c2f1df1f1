package app.exception;

import registrar.RegistrarException;

/**
 * A failure of a device-link connection, with its code: 1 and 2 for transport failures, 6xx for
 * a bad connection header, 1001 to 1013 for the connection's own failures, -1 when unknown.
 */
public class ConnectionException extends RegistrarException {
    public final int code;

    public ConnectionException(int code) {
        // The default message only repeats the code, for example "Connection failed: 1001".
        this(code, "Connection failed: " + code);
    }

    public ConnectionException(int code, Throwable cause) {
        // The cause's message replaces the default text. A null cause falls back to the code.
        super(cause == null ? "Connection failed: " + code : cause.getMessage(), cause);
        this.code = code;
    }

    public ConnectionException(int code, String message) {
        super(message, null);
        this.code = code;
    }

    /**
     * getType and getErrorCode both return the same code.
     */
    @Override
    public int getType() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
