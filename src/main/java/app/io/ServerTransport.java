package app.io;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A Thrift server transport of this project: libthrift's, under the names its subclasses
 * override (open for listen, flush for interrupt, openTransport for acceptImpl).
 */
public abstract class ServerTransport extends TServerTransport {

    public void open() {
    }

    @Override
    public void listen() throws TTransportException {
        open();
    }

    public void flush() {
    }

    @Override
    public void interrupt() {
        flush();
    }

    public TTransport openTransport() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "This transport accepts no connection.");
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        return openTransport();
    }
}
