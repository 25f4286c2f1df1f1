package app.transport;

import app.io.ServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RejectingServerTransport extends ServerTransport {
	public void close() {
	}

	/**
	 * Every accept fails, so servers built on this factory never get a connection.
	 */
	public TTransport openTransport() throws TTransportException {
		throw new TTransportException(
				"Can't accept connections with this transport.");
	}

	public void open() {
	}
}
