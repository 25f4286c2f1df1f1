package app.io;

import org.apache.thrift.transport.TTransport;

/**
 * A Thrift transport of this project: libthrift's, with the remote side's name and a read timeout.
 */
public abstract class Transport extends TTransport {

    /** The bytes that can be read without blocking. */
    public int available() {
        // Clamped at 0 because libthrift's base transport reports -1 when it has no buffer.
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
