/*
 * Passes listen, close and interrupt to a wrapped server transport and leaves acceptImpl to
 * subclasses, which reach the wrapped transport through the public field or getDelegate.
 */
package app.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server side Transport wrapper.
 */
public abstract class DelegatingServerTransport extends TServerTransport {

	public TServerTransport wrapped;

	public DelegatingServerTransport(TServerTransport wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public void listen() throws TTransportException {
		wrapped.listen();
	}

	@Override
	public void close() {
		wrapped.close();
	}

	@Override
	public void interrupt() {
		wrapped.interrupt();
	}

	public TServerTransport getDelegate() {
		return wrapped;
	}
}
