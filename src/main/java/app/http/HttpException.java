package app.http;

import org.apache.thrift.transport.TTransportException;

/**
 * A transport failure with the HTTP-style status code that the connection header answers with.
 */
public class HttpException extends TTransportException {
    public final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The code is kept with either constructor. This one takes its message from the cause.
     */
    public HttpException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
