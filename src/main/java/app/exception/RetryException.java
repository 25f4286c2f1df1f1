package app.exception;

/**
 * A connection attempt failed in a way that another attempt may get past.
 */
public class RetryException extends Exception {
    public final ConnectionException wrapped;

    public RetryException(String message, ConnectionException wrapped) {
        super(message, wrapped);
        this.wrapped = wrapped;
    }

    /**
     * The ConnectionException given at construction, which is also the cause.
     */
    public Exception getWrappedException() {
        return wrapped;
    }
}
