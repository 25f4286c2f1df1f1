package app.transport;

import org.apache.thrift.transport.TTransport;

import app.io.ServerTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport whose accepted transports are opened as server side bridge transports.
 */
public class LazyOpenTransport extends DelegatingServerTransport {

	/**
	 * The wrapped server transport supplies the connections that openTransport accepts and wraps.
	 */
	public LazyOpenTransport(ServerTransport wrapped) {
		super(wrapped);
	}

	/**
	 * Accepts a transport from the wrapped server transport and returns it opened as a bridge transport.
	 */
	@Override
	public TTransport openTransport() throws TTransportException {
		// Accepting blocks on the wrapped server transport; the accepted transport is wrapped in
		// server mode, so open reads the client's device flag instead of opening the wrapped
		// transport.
		BridgeTransport client = new BridgeTransport((Transport) wrapped.accept());
		client.open();
		return client;
	}

}
