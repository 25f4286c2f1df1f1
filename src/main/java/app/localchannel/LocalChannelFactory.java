package app.localchannel;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dial.SocketServerTransport;
import app.dial.SocketTransport;
import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;
import app.transport.ChannelFactory;
import app.transport.InternalChannelFactory;
import app.transport.TransportProperties;

/**
 * The "local" channel between the apps of this device: each service listens on a loopback port,
 * kept by its id, and a client connects to it there.
 */
public class LocalChannelFactory implements InternalChannelFactory {
    /**
     * Keyed by service id, with at most one listener per id, because a new listener replaces and
     * closes the old one.
     */
    public static final Map<String, SocketServerTransport> listeners = new ConcurrentHashMap<>();
    public final TransportProperties properties = new TransportProperties();

    public LocalChannelFactory() {
        properties.setPriority(2);
    }

    @Override
    public String getId() {
        return "local";
    }

    @Override
    public TransportProperties getFilter() {
        return properties;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Each listener is closed before the map is cleared, so none is dropped from the map while
        // still open.
        for (SocketServerTransport listener : listeners.values()) {
            listener.close();
        }
        listeners.clear();
    }

    @Override
    public TServerTransport createServerTransport(String id, int size) {
        // Clients later read the real port back through getPort, so they learn it from the
        // listener itself.
        SocketServerTransport listener = new SocketServerTransport(InetAddress.getLoopbackAddress(), 0, 0);
        SocketServerTransport previous = listeners.put(id, listener);
        if (previous != null) {
            previous.close();
        }
        return listener;
    }

    /** A transport to the service's port, or null while the service doesn't listen. */
    @Override
    public Transport createClientTransport(String id, int size) {
        SocketServerTransport listener = listeners.get(id);
        // The size argument is not used on this path.
        return listener == null ? null : new SocketTransport("127.0.0.1", listener.getPort(), 0);
    }

    @Override
    public TServerTransport createEncryptedServerTransport(String id, int size) {
        return createServerTransport(id, size);
    }

    @Override
    public Transport createEncryptedClientTransport(String id, int size) {
        return createClientTransport(id, size);
    }

    @Override
    public int compareTo(Object other) {
        return properties.comparePriority(((ChannelFactory) other).getFilter());
    }
}
