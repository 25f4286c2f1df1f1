package app.transport;

import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;

/**
 * Interface defining common functionality for all types of intra-device ServerChannels
 * (internal ServerChannels).
 *
 */
public interface InternalChannelFactory extends ChannelFactory {

	/**
	 * Get a server transport for the given service access point.
	 *
	 * @param id The id associated with the access point.
	 * @param size Maximum size of the data transfer
	 * @return server transport
	 */
	public TServerTransport createServerTransport(String id, int size);

	/**
	 * Get a client side transport for the given service access point.
	 *
	 * @param id The id associated with the access point.
	 * @param size Max byte count to be transfered from the transport.
	 * @return client side transport
	 */
	public Transport createClientTransport(String id, int size);

	/**
	 * Get an encrypted server transport for the given service access point.
	 *
	 * @param id The id associated with the access point.
	 * @param size Max byte count to be transfered from the transport.
	 * @return encrypted server transport
	 */
	public TServerTransport createEncryptedServerTransport(String id, int size);

	/**
	 * Get an encrypted client side transport for the given service access point.
	 *
	 * @param id The id associated with the access point.
	 * @param size Maximum size of the data transfer
	 * @return encrypted client transport
	 */
	public Transport createEncryptedClientTransport(String id, int size);
}
