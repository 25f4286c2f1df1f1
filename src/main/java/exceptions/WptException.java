package exceptions;

import registrar.RegistrarException;

/**
 * A failure of a device-link connection, with its code (1 and 2 for transport failures, 6xx for a
 * bad connection header, 1001 to 1013 for the connection's own failures, -1 when unknown).
 */
public class WptException extends RegistrarException {
    public final int code;

    public WptException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    /** The code. */
    public int a() {
        return code;
    }

    @Override
    public int getType() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }
}
