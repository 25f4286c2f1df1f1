/*
 * Server transport whose listen and close do nothing and whose accept always fails with a
 * TTransportException.
 */
package app.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class RejectingServerTransport extends TServerTransport {
	public void close() {
	}

	public TTransport acceptImpl() throws TTransportException {
		throw new TTransportException(
				"Can't accept connections with this transport.");
	}

	public void listen() {
	}
}
