package calbedor.server;

import org.apache.thrift.TProcessor;

import app.discovery2.Description;
import app.transport.InternalChannelFactory;

/**
 * Something the transport server hosts: a service or a callback, with its description, the Thrift
 * processor that answers its calls, and which internal channels may reach it.
 */
public abstract class ServiceProcessor {

    /** Whether an internal channel may carry a hosted thing's calls. */
    public enum Policy { ALLOW, DENY, DEFAULT }

    public abstract Description getDescription();

    public abstract TProcessor getProcessor();

    /** The handler object that a same-process client is handed instead of a connection. */
    public abstract Object getRegistryKey();

    public Policy getPolicy(InternalChannelFactory factory) {
        // The base returns DEFAULT for every factory. Subclasses override this to allow or deny
        // particular channels.
        return Policy.DEFAULT;
    }

    /** The queue size of the server transport that carries its calls. */
    public int getSerializer() {
        return 0;
    }

    /** Whether it serves data to other devices. */
    public boolean isDataProvider() {
        return false;
    }

    /**
     * Lifecycle hooks. The base versions do nothing, so a subclass overrides only the ones it
     * needs.
     */
    public void initialize() {
    }

    public void start() {
    }

    public void onStop() {
    }
}
