/*
 * Implements the external "cloud" channel as one that is never usable. The availability and
 * connection checks answer false, the lifecycle calls do nothing, and the transport and route
 * factories return null. The lookups that must yield a value throw TTransportException instead.
 * Its only live state is the TransportProperties, whose priority of 3 decides how compareTo orders
 * this factory against other channel factories.
 */
package app.handlers;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import app.discovery2.Route;
import app.io.Transport;
import app.transport.ChannelFactory;
import app.transport.ExternalChannelFactory;
import app.transport.TransportOptions;
import app.transport.TransportProperties;
import app.util.NetworkState;

/**
 * The "cloud" channel: devices reached through a relay on the internet. No relay can be reached
 * from here, so the channel is never available and makes no transport.
 */
public class DefaultHandlerFactory implements ExternalChannelFactory {
    public final TransportProperties properties = new TransportProperties();

    public DefaultHandlerFactory() {
        // Set once at construction. getFilter hands out this same object, so a caller that changes
        // it changes how this factory sorts.
        properties.setPriority(3);
    }

    @Override
    public String getId() {
        return "cloud";
    }

    @Override
    public TransportProperties getFilter() {
        return properties;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void configure(NetworkState state) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public TServerTransport getServerTransport() {
        return null;
    }

    @Override
    public TServerTransport getClientTransport() {
        return null;
    }

    /**
     * Returns null rather than throwing, so a caller must check the result before using it.
     */
    @Override
    public Transport createServerTransport(TransportOptions options) {
        return null;
    }

    @Override
    public Transport createClientTransport(TransportOptions options) {
        return null;
    }

    @Override
    public Route buildRoute(String address, Transport transport) {
        return null;
    }

    /**
     * These three methods always throw, unlike buildRoute, which returns null, so their callers
     * see a failure rather than a missing value.
     */
    @Override
    public Route lookupRoute(String key) throws TTransportException {
        throw new TTransportException("No relay can be reached");
    }

    @Override
    public String getRouteKey(Route route) {
        return null;
    }

    @Override
    public String describe(TServerTransport serverTransport, boolean asClient) throws TTransportException {
        throw new TTransportException("No relay can be reached");
    }

    @Override
    public String getConnectionInfo(TTransport transport) throws TTransportException {
        throw new TTransportException("No relay can be reached");
    }

    @Override
    public Route getDefaultRoute() {
        return null;
    }

    @Override
    public int compareTo(Object other) {
        // Delegates to comparePriority on both filters; other must be a ChannelFactory or the cast
        // throws ClassCastException.
        return properties.comparePriority(((ChannelFactory) other).getFilter());
    }
}
