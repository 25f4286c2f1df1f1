/*
 * Channel factory with id "cache" whose start and stop do nothing and which always reports itself
 * available. Client transports, plain or encrypted, are new InMemoryTransport objects keyed by the
 * service id, and the port is ignored. Server transports are one shared RejectingServerTransport.
 * Ordering against other factories compares priorities from lazily built properties set to 1.
 */
package app.transport;

import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;

public class CacheTransportFactory implements InternalChannelFactory {

	public CacheTransportFactory() {
		super();
	}

	public void start() {
	}

	public void stop() {
	}

	public boolean isAvailable() {
		return true;
	}

	public String getId() {
		return "cache";
	}

	public Transport createClientTransport(String serviceId, int port) {
		return new InMemoryTransport(serviceId);
	}

	public Transport createEncryptedClientTransport(String serviceId,
			int port) {
		return new InMemoryTransport(serviceId);
	}

	/**
	 * Shared by every instance of this factory and created on the first getServerTransport call.
	 */
	public static RejectingServerTransport serverTransport;
	public TransportProperties defaultProperties;

	/**
	 * Creates the shared rejecting transport on the first call and returns that same object on
	 * every later call.
	 */
	public static TServerTransport getServerTransport() {
		if (serverTransport == null) {
			serverTransport = new RejectingServerTransport();
		}
		return serverTransport;
	}

	public TServerTransport createServerTransport(String serviceId,
			int port) {
		return getServerTransport();
	}

	public TServerTransport createEncryptedServerTransport(String serviceId,
			int port) {
		return getServerTransport();
	}

	public int comparePriority(ChannelFactory evaluate) {
		// Plain difference of priorities, e.g. this factory's 1 against a factory left at the
		// default 10 gives -9, so this one sorts first.
		return getFilter().comparePriority(evaluate.getFilter());
	}

	public TransportProperties getFilter() {
		if (defaultProperties == null) {
			defaultProperties = new TransportProperties();
			defaultProperties.setPriority(1);
		}
		return defaultProperties;
	}

	public int compareTo(Object o) {
		// Throws ClassCastException if o is not a ChannelFactory.
		return comparePriority((ChannelFactory)o);
	}

}
