package app.transport;

import org.apache.thrift.transport.TServerTransport;

import org.apache.thrift.transport.TTransport;

import app.discovery2.Route;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;
import app.util.NetworkState;

/**
 * Interface defining common functionality for all types of inter-device ServerChannels (external ServerChannels).
 *
 */
public interface ExternalChannelFactory extends ChannelFactory {

	/**
	 * Configure the channel factory.
	 * @param configuration the configuration
	 */
	void configure(NetworkState configuration);

	/**
	 * Get the server transport this ServerChannel is using.
	 * @return TServerTransport The server transport this channel is using.
	 */
	TServerTransport getServerTransport();

	/**
	 * Get a client side {@link TServerTransport}.
	 * @return The client side TServerTransport.
	 */
	TServerTransport getClientTransport();

	/**
	 * Creates a server side transport from the route settings and size limits in the options.
	 */
	Transport createServerTransport(TransportOptions options);

	/**
	 * Creates a client side transport from the route settings and size limits in the options.
	 */
	Transport createClientTransport(TransportOptions options);

	/**
	 * Create a route based on the host address.
	 * @param address IP address
	 * @param transport the transport
	 * @return Device specific route information for this channel type
	 */
	Route buildRoute(String address, Transport transport);

	/**
	 * Looks up a route, used to connect to this device.
	 * @param key the route key
	 * @return Device specific route information for this channel type
	 * @throws TTransportException When tranport error occurs
	 */
	Route lookupRoute(String key) throws TTransportException;

	/**
	 * Retrieve the route key for a given route.
	 *
	 * @param route the route
	 * @return key for the given route.
	 */
	String getRouteKey(Route route);

	/**
	 * Get a description of a TServerTransport.
	 *
	 * @param st	the TServerTransport to describe
	 * @param asClient flag set to true if the returned description is for a client connection.
	 * @return TServerTransport descriptor
	 * @throws TTransportException If a transport error occurs.
	 */
	String describe(TServerTransport st, boolean asClient) throws TTransportException;

	/**
	 * Gets this Transport's Connection Info.
	 * @param transport	the transport.
	 * @return ConnectionInfo for this transport.
	 * @throws TTransportException If a transport error occurs.
	 */
	String getConnectionInfo(TTransport transport) throws TTransportException;

	/**
	 * Get the default route for this channel
	 * @return Device specific route information for this channel type
	 */
	Route getDefaultRoute() throws TTransportException;

	/**
	 * This flag tells whether there is a connection available for this particular factory.
	 *
	 * @return true if a connection is available, false otherwise.
	 */
	boolean isConnected();
}
