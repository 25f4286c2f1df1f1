/*
 * A channel factory for the "inet" channel. It keeps two SocketServerTransports on the device's
 * local address, both on ports the system chooses, created by start on first need and reused after
 * that. The route that describes this device carries that address and both ports. Routes to other
 * devices become SocketTransports aimed at their ports. Availability follows a connected flag,
 * read from the active network at construction and then replaced by each NetworkState passed to
 * configure.
 */
package app.dial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import app.discovery2.Route;
import app.io.Transport;
import app.policy.TimeoutPolicy;
import app.transport.ChannelFactory;
import app.transport.ExternalChannelFactory;
import app.transport.TransportOptions;
import app.transport.TransportProperties;
import app.util.NetworkState;
import device.info.DeviceUtil;

/**
 * The "inet" channel: TCP over the local network. It listens on two ports, a plain one and a
 * secure (passthrough) one, and reaches other devices at the address and ports of their route.
 * Connections time out after the policy's idle time.
 */
public class TimedHandlerFactory implements ExternalChannelFactory {
    public final Context context;
    public final TimeoutPolicy policy;
    /**
     * Holds the priority that compareTo compares.
     */
    public final TransportProperties properties = new TransportProperties();
    public SocketServerTransport plainListener;
    public SocketServerTransport secureListener;
    /**
     * Volatile because configure may set it on a thread other than the one calling isAvailable.
     */
    public volatile boolean connected;

    public TimedHandlerFactory(Context context, TimeoutPolicy policy) {
        this.context = context;
        this.policy = policy;
        // Priority 2 ranks this factory against other channel factories in compareTo.
        properties.setPriority(2);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // This is only the starting value, which configure replaces; with no connectivity service
        // or no active network, the channel starts unavailable.
        connected = info != null && info.isConnected();
    }

    /** This device's address on the local network, or the loopback address when it has none. */
    public static InetAddress localAddress() {
        try {
            // A null address or any exception while reading or resolving it falls through to
            // loopback, so callers always get an address.
            String address = DeviceUtil.getLocalIpAddress();
            if (address != null) {
                return InetAddress.getByName(address);
            }
        } catch (Exception e) {
            // no such address
        }
        return InetAddress.getLoopbackAddress();
    }

    @Override
    public String getId() {
        return "inet";
    }

    @Override
    public TransportProperties getFilter() {
        return properties;
    }

    @Override
    public boolean isAvailable() {
        return connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void configure(NetworkState state) {
        // Takes the flag from isWifiEth, replacing the value read at construction.
        connected = state.isWifiEth();
    }

    @Override
    public synchronized void start() {
        // Both listeners are created together and only once, so checking one is enough; they are
        // not bound here, since binding waits until a port is first asked for.
        if (plainListener == null) {
            InetAddress address = localAddress();
            // Port 0 lets the system choose a free port when the listener binds.
            plainListener = new SocketServerTransport(address, 0, policy.getTimeout());
            secureListener = new SocketServerTransport(address, 0, policy.getTimeout());
        }
    }

    @Override
    public synchronized void stop() {
        // The listeners are closed but kept, so start does not replace them, and a later getPort
        // binds them again on new free ports.
        if (plainListener != null) {
            plainListener.close();
            secureListener.close();
        }
    }

    @Override
    public synchronized TServerTransport getServerTransport() {
        // Makes sure the listeners exist before one is returned; here the server side is given
        // secureListener.
        start();
        return secureListener;
    }

    @Override
    public synchronized TServerTransport getClientTransport() {
        // The client side is given plainListener.
        start();
        return plainListener;
    }

    private Transport connect(Route route, boolean secure) {
        // With no route, the transport targets this device's own plain listener, binding it if
        // needed.
        if (route == null) {
            start();
            return new SocketTransport(localAddress().getHostAddress(), plainListener.getPort(), policy.getTimeout());
        }
        // The secure flag picks the route's secure port: createServerTransport passes true and
        // createClientTransport passes false.
        return new SocketTransport(route.ipv4, secure ? route.securePort : route.unsecurePort, policy.getTimeout());
    }

    @Override
    public Transport createServerTransport(TransportOptions options) {
        return connect(options.getSettings(), true);
    }

    @Override
    public Transport createClientTransport(TransportOptions options) {
        return connect(options.getSettings(), false);
    }

    @Override
    public Route buildRoute(String address, Transport transport) {
        // Starts from this device's route, so the ports are this device's own listening ports and
        // only the address is replaced.
        Route route = getDefaultRoute();
        route.ipv4 = address;
        return route;
    }

    /** A route key is "address:plain port:secure port". */
    @Override
    public Route lookupRoute(String key) throws TTransportException {
        // For example, the key "devhost:8000:8001" gives ipv4 "devhost", plain port 8000 and
        // secure port 8001, while a null key or one with two or four parts is refused.
        String[] parts = key == null ? new String[0] : key.split(":");
        if (parts.length != 3) {
            throw new TTransportException("Not an inet route: " + key);
        }
        Route route = new Route();
        route.ipv4 = parts[0];
        try {
            // A non-numeric port is reported as the same route error rather than as
            // NumberFormatException.
            route.setUnsecurePort(Integer.parseInt(parts[1]));
            route.setSecurePort(Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            throw new TTransportException("Not an inet route: " + key);
        }
        return route;
    }

    @Override
    public String getRouteKey(Route route) {
        // Produces the format that lookupRoute parses.
        return route.ipv4 + ":" + route.unsecurePort + ":" + route.securePort;
    }

    @Override
    public String describe(TServerTransport serverTransport, boolean asClient) throws TTransportException {
        if (!(serverTransport instanceof SocketServerTransport)) {
            throw new TTransportException("Not an inet server transport");
        }
        // Built from localAddress and the listener's port; getPort binds the listener if it is not
        // yet listening.
        return localAddress().getHostAddress() + ":" + ((SocketServerTransport) serverTransport).getPort();
    }

    @Override
    public String getConnectionInfo(TTransport transport) throws TTransportException {
        if (!(transport instanceof SocketTransport)) {
            throw new TTransportException("Not an inet transport");
        }
        return ((SocketTransport) transport).getRemoteName();
    }

    /** This device's route: its address and both listening ports. */
    @Override
    public Route getDefaultRoute() {
        Route route = new Route();
        route.ipv4 = localAddress().getHostAddress();
        // start runs before the ports are read so both listeners exist, and each getPort then
        // binds its listener if needed.
        start();
        route.setUnsecurePort(plainListener.getPort());
        route.setSecurePort(secureListener.getPort());
        return route;
    }

    @Override
    public int compareTo(Object other) {
        // Expects another ChannelFactory, since any other type throws ClassCastException; the
        // ordering comes from comparePriority on both factories' properties.
        return properties.comparePriority(((ChannelFactory) other).getFilter());
    }
}
