package app.errors;

import org.apache.thrift.transport.TTransportException;

/**
 * A failure to reach the registrar from the hosting context.
 */
public class ContextException extends TTransportException {

    /**
     * As a TTransportException, this is caught wherever transport failures are handled.
     */
    public ContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
