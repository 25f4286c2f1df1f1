package app.io;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A Thrift transport of this project: libthrift's, with the names its callers use and the
 * remote side's name.
 */
public abstract class Transport extends TTransport {

    /** Opens the transport; a subclass overrides this or open2, which hand on to each other. */
    @Override
    public void open() throws TTransportException {
        open2();
    }

    public void open2() throws TTransportException {
        open();
    }

    public int readFully(byte[] buffer, int offset, int length) throws TTransportException {
        return readAll(buffer, offset, length);
    }

    /** The bytes that can be read without blocking. */
    public int available() {
        return Math.max(0, getBytesRemainingInBuffer());
    }

    /** Sets the read timeout in milliseconds, where the transport has one. */
    public void setTimeout(int timeout) {
    }

    /** The name of the remote side, where the transport knows it. */
    public String getRemoteName() {
        return null;
    }
}
