package registrar;

import app.errors.ContextException;

/**
 * A failure to open a session with the registrar.
 */
public class RegistrarException extends ContextException {

    /**
     * Carries the failure that stopped the session from opening.
     */
    public RegistrarException(String message, Throwable cause) {
        super(message, cause);
    }
}
