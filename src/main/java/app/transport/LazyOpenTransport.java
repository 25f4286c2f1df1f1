package app.transport;

import org.apache.thrift.transport.TTransport;

import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server transport whose accepted transports are opened as server side bridge transports.
 */
public class LazyOpenTransport extends DelegatingServerTransport {

	/**
	 * The wrapped server transport supplies the connections that acceptImpl accepts and wraps.
	 */
	public LazyOpenTransport(TServerTransport wrapped) {
		super(wrapped);
	}

	/**
	 * Accepts a transport from the wrapped server transport and returns it opened as a bridge transport.
	 */
	@Override
	public TTransport acceptImpl() throws TTransportException {
		// Accepting blocks on the wrapped server transport; the accepted transport is wrapped in
		// server mode, so open reads the client's device flag instead of opening the wrapped
		// transport.
		BridgeTransport client = new BridgeTransport((Transport) wrapped.accept());
		client.open();
		return client;
	}

}
