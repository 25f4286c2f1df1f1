package app.transport;

import org.apache.thrift.TException;
import app.discovery2.Device;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TBinaryProtocol;
import app.util.Log;

/**
 * Transport wrapper that exchanges the connecting device when it is opened.
 */
public class BridgeTransport extends DelegatingClientTransport {

	public boolean clientOpened;
	public boolean serverOpened;
	public boolean serverMode;
	public Device connectionHandler;

	/**
	 * Constructor class for the Bridged Transport.
	 * @param transport		Transport object
	 * @param connectionHandler Connection handler
	 */
	public BridgeTransport(Transport transport, Device connectionHandler) {
		this(transport, connectionHandler, false);
	}

	/**
	 * Constructor class for the Bridged Transport that will be used
	 * on the server side.
	 * @param transport		Transport object
	 */
	public BridgeTransport(Transport transport) {
		this(transport, null, true);
	}

	/**
	 * Constructor for a Bridged Transport.
	 * @param transport			Transport to be wrapped
	 * @param connectionHandler	Device containing the connection information (null for server)
	 * @param serverMode		If this transport is to be used on a server
	 */
	public BridgeTransport(Transport transport, Device connectionHandler, boolean serverMode) {
		super(transport);
		this.connectionHandler = connectionHandler;
		this.serverMode = serverMode;
	}

	@Override
	public void open() throws TTransportException {
		// Only the client side opens the wrapped transport, and only when it is not open yet; a
		// server side transport arrives already accepted.
		if (!wrapped.isOpen() && !serverMode) {
			wrapped.open();
		}

		if (serverMode) {
			openServer();
		} else {
			openClient();
		}
	}

	/**
	 * Client side opening: writes whether a device follows, then the device itself.
	 * @throws TTransportException
	 */
	public final void openClient() throws TTransportException {
		// Guarded by a flag so repeated open calls write the device header only once per
		// transport.
		if (!clientOpened) {
			try {
				TProtocol bridgeConnection = new TBinaryProtocol(wrapped);
				// Wire format: a boolean flag, then the device only when the flag is true;
				// openServer reads in exactly this order.
				bridgeConnection.writeBool(connectionHandler != null);
				if (connectionHandler != null) {
					connectionHandler.write(bridgeConnection);
				}
				// Set only after a successful write, so a failed write leaves the transport
				// retryable.
				clientOpened = true;
			} catch (TException e) {
				Log.errorWithError("TBridgeTransport", "Open Client Error:", e);
				throw new TTransportException("Bad write of Device", e);
			}
		}
	}

	/**
	 * Server side opening: reads the device sent by the client, if any.
	 * @throws TTransportException
	 */
	public final void openServer() throws TTransportException {
		// Guarded by a flag so the device header is read only once, even if open is called again.
		if (!serverOpened) {
			try {
				TProtocol bridgeConnection = new TBinaryProtocol(wrapped);
				// A false flag leaves connectionHandler null, which the server side takes as no
				// device sent.
				if (bridgeConnection.readBool()) {
					// a device follows the flag
					this.connectionHandler = new Device();
					this.connectionHandler.read(bridgeConnection);
				}
				serverOpened = true;
			} catch (TException e) {
				Log.errorWithError("TBridgeTransport", "Open Server Error:", e);
				throw new TTransportException("Bad read of Device", e);
			}
		}
	}
}
