package app.transport;

import org.apache.thrift.transport.TServerTransport;

import org.apache.thrift.transport.TTransport;

import org.apache.thrift.TException;
import app.discovery2.ChannelType;
import app.discovery2.ConnectionInfo;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import app.discovery2.Visibility;
import app.discovery2.WhisperlinkService;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;
import app.platform.PlatformManager;
import security.SecurityChecker;
import app.util.Connection;
import app.util.ConnectionOptions;
import app.util.WhisperLinkUtil;
import app.util.FlagUtils;
import app.util.Log;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Manages the transports available to reach services.
 *
 */
public class TransportManager {

	/**
	 * Selects which registrar call fetches connection info: getConnectionInfo for level 1,
	 * getConnectionInfo2 for level 2.
	 */
	public enum ApiLevel {
		API_LEVEL1,
		API_LEVEL2
	}

	/**
	 * Instance holder implementation in order to keep a single instance of this
	 * class in memory.
	 *
	 */
	public static abstract class InstanceHolder {
		/**
		 * Built once when the holder class is first used, so the singleton is created lazily and
		 * thread safely by class initialisation.
		 */
		public static final TransportManager INSTANCE = new TransportManager();

		public static TransportManager getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * Uses an holder pattern recipe to keep track of a Singleton instance.
	 *
	 */
	public static TransportManager getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * Result of a transport lookup; transport and channel are null when no transport could be
	 * made, and connectionInfo is set only by createChannelTransport.
	 */
	public static class TransportResult {
		public final Transport transport;
		public final String channel;
		public final String connectionInfo;

		public TransportResult(Transport transport, String channel) {
			this(transport, channel, null);
		}

		public TransportResult(Transport transport, String channel, String connectionInfo) {
			this.transport = transport;
			this.channel = channel;
			this.connectionInfo = connectionInfo;
		}
	}

	/**
	 * Get a Transport for communicating to a service.
	 *
	 * @param targetDevice The target device containing service.
	 * @param service The target service.
	 * @param channel If null, will connect to service using first channel available.
	 * @param serviceName The name of the service requested.
	 * @param outboundMaxSize The maximum size for outgoing messages.
	 * @param connectionOptions Connection Options
	 * @param excludedChannels Set of channels to be excluded for this particular channel.
	 * @param apiLevel API level used to query the connection info
	 * @return A new Transport configured with the given details.
	 */
	public TransportResult getTransportForLevel(Device targetDevice,
						Description service,
						String channel,
						String serviceName,
						int outboundMaxSize,
						ConnectionOptions connectionOptions,
						Set excludedChannels,
						ApiLevel apiLevel) {

		Device connectionHandler = targetDevice;
		ConnectionInfo connInfo = null;

		// A null target is treated as the local device; source and destination are then both the
		// local device.
		if (connectionHandler == null || WhisperLinkUtil.isLocalDevice(connectionHandler)) {
			// local target: the connection info points at the local device
			connInfo = new ConnectionInfo();
			connInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
			connInfo.setDestination(connInfo.getSource());
		} else {
			Connection connection = null;
			try {
				connection = WhisperLinkUtil.openRegistrarSession();
				WhisperlinkService reg = (WhisperlinkService)connection.getClient();
				// For any other API level connInfo stays null and the getDestination call below
				// throws.
				if (apiLevel == ApiLevel.API_LEVEL1) {
					connInfo = reg.getConnectionInfo(targetDevice.getUuid());
				} else if (apiLevel == ApiLevel.API_LEVEL2) {
					connInfo = reg.getConnectionInfo2(targetDevice.getUuid());
				}

			} catch (TException e) {
				Log.error("TTransportManager", "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :" + e.getMessage());
				connInfo = new ConnectionInfo();
				connInfo.setSource(WhisperLinkUtil.getLocalDevice(true));
				connInfo.setDestination(targetDevice);
			} finally {
				if (connection != null) {
					connection.close();
				}
			}

			connectionHandler = connInfo.getDestination();

			// The registrar answer is dropped when it has no routes or lacks the requested
			// channel; a blank channel skips the channel check.
			if (connectionHandler == null || connectionHandler.getRoutesSize() == 0 ||
				(!StringUtil.isBlank(channel) && !connectionHandler.getRoutes().containsKey(channel))) {
				// retrieved route is useless, use provided one
				connInfo.setDestination(targetDevice);
				connectionHandler = targetDevice;
			}

			if (connectionOptions != null && connectionOptions.getPolicy() != null) {
				// A connection policy overrides the route stored under the requested channel key,
				// even when that key is null.
				connInfo.getDestination().getRoutes().put(channel, connectionOptions.getPolicy());
			}
		}

		// Bridge services always use an internal transport wrapped in a BridgeTransport, whatever
		// channel was asked for.
		if (isBridgeService(service)) {
			Log.debug("TTransportManager", String.format("Get transport for bridge service %s", service.getSid()));
			return createBridgedTransport(connectionHandler, service, outboundMaxSize, excludedChannels);
		}
		// With connection options, the inbound limit comes from their priority value; without them
		// it equals the outbound limit.
		int inboundMaxSize = (connectionOptions != null) ? connectionOptions.getPriority() : outboundMaxSize;
		return wrapBridgeTransport(connInfo, service, channel, serviceName, outboundMaxSize, inboundMaxSize, connectionOptions, excludedChannels);
	}

	public static boolean isExcluded(ChannelFactory channel, Set excludedChannels) {
		return (excludedChannels != null && excludedChannels.contains(channel.getId()));
	}

	public final boolean hasRoute(Device targetDevice, ExternalChannelFactory channelFactory) {
		return (channelFactory != null &&
			targetDevice.getRoutes().get(channelFactory.getId()) != null);
	}

	/**
	 * True only when the service has the bridge flag and local visibility.
	 */
	public final boolean isBridgeService(Description service) {
		return FlagUtils.containsAll(service.getFlags(), ChannelType.BRIDGE) &&
		       FlagUtils.containsAll(service.getAccessLevel(), Visibility.LOCAL);
	}

	public final boolean hasChannelRoute(Device targetDevice, String channel) {
		return (targetDevice != null &&
				targetDevice.getRoutesSize() != 0 &&
				targetDevice.getRoutes().containsKey(channel));
	}

	public final boolean isLocalDevice(Device targetDevice) {
		return (targetDevice == null || WhisperLinkUtil.isLocalDevice(targetDevice));
	}

	public final boolean isUsableExternal(Device targetDevice, ExternalChannelFactory channelFactory, Set excludedChannels)  {
		return (channelFactory != null &&
			channelFactory.isConnected() &&
			!isExcluded(channelFactory, excludedChannels) &&
			hasRoute(targetDevice, channelFactory));
	}

	public final boolean isUsableInternal(InternalChannelFactory channelFactory, Set excludedChannels)  {
		return (channelFactory != null &&
			channelFactory.isAvailable() &&
			!isExcluded(channelFactory, excludedChannels));
	}

	/**
	 * Returns null, not an empty list, for an empty input; returns an empty list when none of the
	 * channels is available.
	 */
	public final ArrayList filterConnected(Collection allChannels) {
		ArrayList connectedChannels = new ArrayList(allChannels.size());

		if (allChannels.size() > 0) {
			for (Iterator channels = allChannels.iterator(); channels.hasNext(); ) {
				ChannelFactory externalChannelFactory = (ChannelFactory) channels.next();
				if (externalChannelFactory.isAvailable()) {
					connectedChannels.add(externalChannelFactory);
				}
			}
		} else {
			return null;
		}

		return connectedChannels;
	}

	/**
	 * A transport counts as raw when it is neither a delegating wrapper nor in-memory; only raw
	 * transports get wrapped again.
	 */
	public final boolean isRawTransport(Transport altTransport) {
		return !(altTransport instanceof DelegatingClientTransport) &&
				!(altTransport instanceof InMemoryTransport);
	}

	/**
	 * Returns null unless the options are authorized and a channel factory matches their settings.
	 */
	public final String getAssociatedId(ConnectionOptions connectionOptions){
		ChannelFactory associatedFactory = null;
		String associatedId = null;
		if (connectionOptions != null && connectionOptions.isAuthorized()){
			associatedFactory = findFactoryByFilter(connectionOptions.buildSettings());
			Log.debug("TTransportManager", "AssociatedFactory obtained :" + associatedFactory);
			associatedId = (associatedFactory != null ? associatedFactory.getId() : null);
			Log.debug("TTransportManager", "Associated Id obtained :" + associatedId);
		}
		return associatedId;
	}

	public final String getLocalId() {
		PlatformManager registry = PlatformManager.getCurrentInstance();
		return registry.getImplementationName();
	}

	public final TServerTransport getExternalTransport(String channelId, boolean isListener) throws TTransportException {
		ExternalChannelFactory channel = getChannelFactory(channelId);

		if (channel == null) {
			throw new TTransportException("Failed to get external communication factory for channel: " + channelId);
		}
		if (isListener) {
			return channel.getServerTransport();
		} else {
			return channel.getClientTransport();
		}
	}


	/**
	 * @param channelId the external channel id
	 *
	 * @return the external channel factory
	 *
	 */
	public ExternalChannelFactory getChannelFactory(String channelId) {
		return PlatformManager.getCurrentInstance().getChannel(channelId);
	}

	/**
	 * @param device the target device
	 * @param channelId the external channel id
	 * @param excludedChannels set of excluded channels
	 *
	 * @return the external channel factory
	 *
	 */
	public ExternalChannelFactory findFactory(Device device, String channelId, Set excludedChannels) {
		ExternalChannelFactory factory = null;

		if (device == null) {
			return null;
		}

		// An explicit channel is used only if the device has a route for it; otherwise the first
		// connected factory in the sorted set is taken.
		if (!StringUtil.isBlank(channelId)) {
			factory = getExternalFactory(device, channelId);
		} else {
			Set connected = getConnectedExternalFactories(device, excludedChannels);
			Iterator ichannels = connected.iterator();
			if (ichannels.hasNext()) {
				factory = (ExternalChannelFactory)ichannels.next();
			}
		}

		return factory;
	}

	/**
	 * @param targetDevice
	 * @param channelId
	 *
	 * @return the channel factory
	 */
	public ExternalChannelFactory getExternalFactory(Device targetDevice, String channelId) {
		ExternalChannelFactory channel = null;

		if (!StringUtil.isBlank(channelId) && hasChannelRoute(targetDevice, channelId)) {
			Log.debug("TTransportManager", "Getting external transport for channel:" + channelId);
			channel = getChannelRegistry().getChannel(channelId);
		}

		return channel;
	}

	/**
	 * @return the list of external channel factories
	 */
	public ExternalChannelFactory[] getExternalFactories() {
		ArrayList factories = filterConnected(PlatformManager.getCurrentInstance().getChannels());
		if (factories == null) {
			return null;
		}

		ExternalChannelFactory[] eFactories = new ExternalChannelFactory[factories.size()];
		factories.toArray(eFactories);
		return eFactories;
	}

	/**
	 * @param channelId the external channel id
	 * @param isListener flag to check if a listener transport
	 * @return the external transport
	 * @throws TTransportException in case of error
	 */
	public final TServerTransport openExternalTransport(String channelId, boolean isListener) {
		try {
			// get the delegate transport.
			TServerTransport wlTransport = null;

			wlTransport = getExternalTransport(channelId, isListener);
			if (wlTransport == null) {
				throw new TTransportException("Failed to get delegate external server transport for channel: " + channelId);
			}

			if (isListener) {
				if (PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
					SecurityChecker.check(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
					// Throwing null raises a NullPointerException, so a listener never gets a
					// transport from this method; the catch rethrows it unchanged.
					throw null;
				}
				throw new TTransportException("Failed to get the external server transport");
			}
			// client side wlTransport
			return new WhisperLinkServerTransport(wlTransport, channelId);
		} catch (Throwable e) {
			// Rethrows the checked TTransportException without declaring it.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Create an external client transport
	 * @param targetDevice the target device
	 * @param channelId the channel id
	 * @param outboundMaxSize outgoing message size
	 * @param inboundMaxSize incoming message size
	 * @param isSecure security flag
	 * @param excludedChannels set of excluded channels
	 * @return A transport result object
	 */
	public TransportResult createExternalTransport(Device targetDevice,
												   String channelId,
												   int outboundMaxSize,
												   int inboundMaxSize,
												   boolean isSecure,
												   Set excludedChannels) {

		TransportResult result = null;
		Transport altTransport;

		// A device without routes cannot be reached externally, so null is returned and logged.
		if (targetDevice == null ||
		    targetDevice.getRoutesSize() == 0 ) {
			Log.error("TTransportManager", "Unable to get external transport, device or routes is null, " +
				   "channel=" + channelId);
			return null;
		}

		ExternalChannelFactory channelFactory = findFactory(targetDevice, channelId, excludedChannels);
		if (channelFactory == null) {
			Log.error("TTransportManager", "Unable to get external transport, channel factory is null, " +
				   "channel=" + channelId);
			return null;
		}

		Route route = (Route) targetDevice.getRoutes().get(channelFactory.getId());
		if (route == null) {
			Log.error("TTransportManager", "Unable to get external transport, route info null, " +
				   "channel=" + channelId);
			return null;
		}

		TransportOptions options;
		if (isSecure) {
			// Negative size limits are clamped to 0 before they reach the channel factory.
			options = new TransportOptions.OptionsBuilder().withSettings(route)
				.withMaxSize(outboundMaxSize < 0 ? 0 : outboundMaxSize)
				.withMaxCount(inboundMaxSize < 0 ? 0 : inboundMaxSize)
				.build();
			// Secure (passthrough) connections use the factory's server transport type, and all
			// other connections use the client type.
			altTransport = channelFactory.createServerTransport(options);
		} else {
			options = new TransportOptions.OptionsBuilder().withSettings(route)
				.withMaxSize(outboundMaxSize < 0 ? 0 : outboundMaxSize)
				.withMaxCount(inboundMaxSize < 0 ? 0 : inboundMaxSize)
				.build();
			altTransport = channelFactory.createClientTransport(options);
		}

		result = new TransportResult(altTransport, channelFactory.getId());

		return result;
	}


	public final ExternalChannelFactory findFactoryByFilter(TransportProperties.Requirements filter){
		if (filter == null) {
			Log.info("TTransportManager", "Filter is null");
			return null;
		}
		ExternalChannelFactory factory = null;
		// The TreeSet orders matches by the factories' natural ordering, so the first element is
		// the preferred matching channel.
		Set orderedChannels = new TreeSet();

		Collection channels = PlatformManager.getCurrentInstance().getChannels();

		for (Iterator iChannels = channels.iterator(); iChannels.hasNext(); ) {
			ExternalChannelFactory channel = (ExternalChannelFactory) iChannels.next();
			Log.info("TTransportManager", "Looking at channel :" + (channel != null ? channel.getId() : "No id"));
			if (channel != null && channel.getFilter() != null && channel.getFilter().matches(filter)) {
				orderedChannels.add(channel);
			}
		}

		Log.debug("TTransportManager", "Associated channels size=" + orderedChannels.size());

		if (orderedChannels.size() > 0) {
			factory = (ExternalChannelFactory) orderedChannels.iterator().next();
		}

		return factory;
	}

	/**
	 * @param channelId the internal channel id
	 * @return the internal channel factory
	 */
	public InternalChannelFactory getInternalFactory(String channelId) {
		return PlatformManager.getCurrentInstance().getChannelFactory(null, channelId);
	}

	/**
	 * @param targetService the target service
	 * @param channelId the internal channel id
	 * @param excludedChannels set of excluded channels
	 * @return the InternalChannelFactory
	 */
	public InternalChannelFactory findInternalFactory(Description targetService, String channelId, Set excludedChannels) {
		// Falls back to the first usable internal factory in sorted order when no factory matches
		// the service and channel.
		InternalChannelFactory factory = getInternalFactoryFor(targetService, channelId);
		if (factory != null) {
			return factory;
		}

		Set connected = getConnectedInternalFactories(excludedChannels);
		Iterator ichannels = connected.iterator();
		if (ichannels.hasNext()) {
			factory = (InternalChannelFactory)ichannels.next();
		}

		return factory;
	}

	/**
	 * @param targetService the target service
	 * @param channelId the internal channel id
	 * @return the InternalChannelFactory
	 */
	public InternalChannelFactory getInternalFactoryFor(Description targetService, String channelId) {
		// A blank channel id resolves to the local implementation name.
		return getChannelRegistry().getChannelFactory(targetService,
															 StringUtil.isBlank(channelId) ? getLocalId() : channelId);
	}

	/**
	 * @return the internal channel factories
	 */
	public InternalChannelFactory[] getInternalFactories() {
		ArrayList factories = filterConnected(PlatformManager.getCurrentInstance().getChannelFactories());
		if (factories == null) {
			return null;
		}

		InternalChannelFactory[] eFactories = new InternalChannelFactory[factories.size()];
		factories.toArray(eFactories);
		return eFactories;
	}

	public TServerTransport wrapInternalTransport(Description targetService,
												  InternalChannelFactory channelFactory,
												  int outboundMaxSize) throws TTransportException {
		try {
			TServerTransport altTransport = null;

			if (WhisperLinkUtil.isInternalEncryptionType(targetService.security)) {
				altTransport = channelFactory.createEncryptedServerTransport(targetService.sid, outboundMaxSize < 0 ? 0 : outboundMaxSize);
			} else {
				altTransport = channelFactory.createServerTransport(targetService.sid, outboundMaxSize < 0 ? 0 : outboundMaxSize);
				// Bridge server transports are opened lazily so that each accepted connection
				// reads the bridge device header first.
				if (isBridgeService(targetService)) {
					// we should not open now
					altTransport = new LazyOpenTransport(altTransport);

				}
			}

			// Transports that are already wrapped, and placeholder rejecting transports, are
			// returned without a further wrapper.
			if (altTransport instanceof DelegatingServerTransport || altTransport instanceof RejectingServerTransport) {
				// rejecting transport is just a place holder and cannot be wrapped
				return altTransport;
			}
			else if (WhisperLinkUtil.isPassthroughType(targetService.getSecurity())) {
				if (PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
					SecurityChecker.check(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
					channelFactory.getId();
					// Throwing null gives a NullPointerException, so passthrough services never
					// get a transport here.
					throw null;
				} else {
					throw new TTransportException("Secure TTransport not supported");
				}
			} else {
				return new WhisperLinkServerTransport(altTransport, channelFactory.getId(), true, true);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}

	}

	/**
	 * @param targetService the target service
	 * @param channelId the internal channel id
	 * @param outboundMaxSize the maximum outgoing data
	 * @param excludedChannels the set of excluded channels
	 * @return the transport result
	 */
	public TransportResult createInternalTransport(Description targetService,
												   String channelId,
												   int outboundMaxSize,
												   Set excludedChannels) {
		TransportResult result = null;
		Transport altTransport = null;

		InternalChannelFactory channelFactory = findInternalFactory(targetService, channelId, excludedChannels);

		if (channelFactory == null) {
			Log.error("TTransportManager", "Unable to get internal transport, channel factory is null");
			return null;
		}

		if (WhisperLinkUtil.isInternalEncryptionType(targetService.getSecurity())) {
			altTransport = channelFactory.createEncryptedClientTransport(targetService.getSid(), outboundMaxSize < 0 ? 0 : outboundMaxSize);
		} else {
			altTransport = channelFactory.createClientTransport(targetService.getSid(), outboundMaxSize < 0 ? 0 : outboundMaxSize);
		}

		result = new TransportResult(altTransport, channelFactory.getId());
		return result;
	}

	public TransportResult createChannelTransport(String channelId) throws TTransportException {
		PlatformManager registry = PlatformManager.getCurrentInstance();
		ExternalChannelFactory factory = registry.getChannel(channelId);
		if (factory == null) {
			throw new TTransportException("Could not find factory for channel :" + channelId);
		}
		// Size limits of 0 are passed to the factory; the transport is opened before the
		// connection info is requested.
		Transport theTransport = factory.createClientTransport(new TransportOptions.OptionsBuilder().withMaxSize(0).withMaxCount(0).build());

		if (theTransport != null) {
			theTransport.open();
		} else {
			throw new TTransportException("Could not create transport for channel :" + channelId);
		}

		String connection;
		try {
			connection = factory.getConnectionInfo(theTransport);
		} catch (TTransportException | RuntimeException e) {
			theTransport.close();
			throw e;
		}
		if (connection == null) {
			theTransport.close();
			throw new TTransportException("Could not create connection info for channel :" + channelId);
		}

		return new TransportResult(theTransport, channelId, connection);
	}

	/**
	 * @param targetDevice
	 * @param excludedChannels
	 * @return the connected external channel factories
	 */
	public Set getConnectedExternalFactories(Device targetDevice, Set excludedChannels) {
		// The TreeSet keeps factories in natural order, so callers that take the first element get
		// a stable choice.
		Set externalChannels = new TreeSet();
		if (targetDevice != null && targetDevice.getRoutesSize() != 0) {
			String channelId;
			ExternalChannelFactory channel;
			Iterator channels = targetDevice.getRoutes().keySet().iterator();

			while (channels.hasNext()) {
				channelId = (String)channels.next();
				channel = getChannelRegistry().getChannel(channelId);
				Log.debug("TTransportManager",
			    		   "Getting external transport for channel:" + channelId +
						   ": Channel connected? :" + (channel == null ? false :channel.isConnected()) +
						   ": ext channel :" + channel);

				if (isUsableExternal(targetDevice, channel, excludedChannels)) {
					externalChannels.add(channel);
				}
			}
		}
		return externalChannels;
	}

	/**
	 * @param excludedChannels
	 * @return the set of internal connected factories
	 */
	public Set getConnectedInternalFactories(Set excludedChannels) {
		Set internalChannels = new TreeSet();

		//loop thru the available factories to find a suitable factory
		Iterator databaseFactories = getChannelRegistry().getChannelFactories().iterator();
		while(databaseFactories.hasNext()){
			InternalChannelFactory channelFactory = (InternalChannelFactory) databaseFactories.next();
			if (isUsableInternal(channelFactory, excludedChannels)){
				internalChannels.add(channelFactory);
			}
		}
		return internalChannels;
	}

	/**
	 * @return the channel registry
	 */
	public PlatformManager getChannelRegistry() {
		return PlatformManager.getCurrentInstance();
	}

	/**
	 * @param channel the channel
	 * @param route the route
	 * @return the transport
	 * @throws TTransportException in case of error
	 */
	public Transport createRoutedTransport(String channel, String route) throws TTransportException {
		PlatformManager registry = PlatformManager.getCurrentInstance();
		ExternalChannelFactory factory = registry.getChannel(channel);
		if (factory == null) {
			throw new TTransportException("Could not find factory for channel :" + channel);
		}
		Route netRoute = factory.lookupRoute(route);
		Log.debug("TTransportManager", "Route obtained from channel :" + channel + " is :" + netRoute);
		Transport theTransport = factory.createClientTransport(new TransportOptions.OptionsBuilder().withSettings(netRoute).withMaxSize(0).withMaxCount(0).build());
		if (theTransport == null) {
			throw new TTransportException("Could not create transport for channel :" + channel);
		}
		return theTransport;
	}

	public final TransportResult createBridgedTransport(
		Device connectionHandler,
		Description service,
		int outboundMaxSize,
		Set excludedChannels) {

		TransportResult transportResult;

		transportResult = createInternalTransport(service, null, outboundMaxSize, excludedChannels);

		// A result holding a null transport and a null channel tells the caller that creation
		// failed, in place of a null result.
		if (transportResult == null) {
			// an error creating the transport
			return new TransportResult(null, null);
		}

		//pass the connection handler.
		BridgeTransport bridgeTransport = new BridgeTransport(transportResult.transport, connectionHandler);

		return new TransportResult(bridgeTransport, transportResult.channel);
	}

	public final TransportResult wrapBridgeTransport(
		ConnectionInfo cinfo,
		Description service,
		String channel,
		String serviceName,
		int outboundMaxSize,
		int inboundMaxSize,
		ConnectionOptions connOptions,
		Set excludedChannels) {

		Device connectionHandler = cinfo.getDestination();
		TransportResult transportResult;
		Transport altTransport;
		boolean isSecure;
		String authorizedTransportId = null;

		if (isLocalDevice(connectionHandler)) {
			Log.debug("TTransportManager", String.format("Get transport for local device %s", service.getSid()));
			transportResult = createInternalTransport(service, channel, outboundMaxSize, excludedChannels);
			isSecure = false;
		} else {
			Log.debug("TTransportManager", String.format("Get transport for remote device %s",
					   service.getSid() + "; channel:" + channel));
			isSecure = WhisperLinkUtil.isPassthroughType(service.getSecurity());
			transportResult = createExternalTransport(connectionHandler, channel, outboundMaxSize, inboundMaxSize, isSecure, excludedChannels);

			if (transportResult != null){
				authorizedTransportId = getAssociatedId(connOptions);
			}
		}

		if (transportResult == null) {
			// On failure the requested channel is kept in the result, with a null transport.
			return new TransportResult(null, channel);
		}

		ExternalChannelFactory factory = getChannelRegistry().getChannel(transportResult.channel);
		String remoteRouteId = null;
		Device callerDevice = cinfo.getSource();

		if (factory != null){
			// The remote route key is set only when the caller device has a route on the channel
			// actually chosen.
			if (callerDevice != null && callerDevice.getRoutesSize() > 0 && callerDevice.getRoutes().containsKey(transportResult.channel)){
				Route rae = (Route)callerDevice.getRoutes().get(transportResult.channel);
				remoteRouteId = factory.getRouteKey(rae);
			}
		}

		altTransport = transportResult.transport;

		// wrap transports that are not already wrapped
		if (isRawTransport(altTransport)) {
			// Secure raw transports end in a null throw; only non-secure ones are wrapped below.
			if (PlatformManager.getCurrentInstance().hasService(SecureSupport.class) && isSecure) {
				SecurityChecker.check(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
				cinfo.getSourceServicesHash();
				cinfo.getConnectionInfoVersion();
				callerDevice.getAccountHint();
				WhisperLinkUtil.getDeviceType(callerDevice);
				throw null;
			} else {
				WhisperLinkTransport carrierTransport = new WhisperLinkTransport(altTransport,
				    													  authorizedTransportId,
				    	                                      			  service,
				    													  callerDevice,
				    													  connectionHandler,
				    													  transportResult.channel,
				    													  serviceName,
				    													  cinfo.getSourceServicesHash(),
				    													  cinfo.getConnectionInfoVersion(),
				    													  remoteRouteId,
				    	                                      			  callerDevice.getAccountHint(),
				    	                                      			  WhisperLinkUtil.getDeviceType(callerDevice));
				// Dedicated connection options mark the carrier as an application connection.
				if (connOptions != null && connOptions.isDedicated()){
					carrierTransport.setAppConn(true);
				}
				return new TransportResult(carrierTransport, transportResult.channel);
			}
		}
		return new TransportResult(altTransport, transportResult.channel);
	}


	/**
	 * Get a Transport for communicating to a service.
	 *
	 * @param targetDevice The target device containing service.
	 * @param service The target service.
	 * @param channel If null, will connect to service using first channel available.
	 * @param serviceName The name of the service requested.
	 * @param maxSize The maximum size for messages.
	 * @param connectionOptions Connection Options
	 * @param excludedChannels Set of channels to be excluded for this particular channel.
	 * @return A new Transport configured with the given details.
	 */
	public TransportResult getTransport(Device targetDevice, Description service,
					String channel, String serviceName,
					int maxSize, ConnectionOptions connectionOptions, Set excludedChannels) {
		return getTransportForLevel(targetDevice,
					    service,
					    channel,
					    serviceName,
					    maxSize,
					    connectionOptions,
					    excludedChannels,
					    ApiLevel.API_LEVEL1);
	}

	// rethrows checked exceptions from methods that declare none
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
