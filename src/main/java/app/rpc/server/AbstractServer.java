package app.rpc.server;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;

/**
 * A Thrift server: how each accepted transport is wrapped for reading and writing, and which
 * protocol speaks over it (binary by default), and whether the server runs.
 */
public abstract class AbstractServer {

    /** Wraps an accepted transport; by default it is used as it is. */
    public interface TransportAdapter {
        Transport adapt(Transport transport);
    }

    /** Makes the protocol that speaks over a transport. */
    public interface ProtocolConverter {
        TProtocol convert(TTransport transport);
    }

    /**
     * Defaults pass transports through unchanged and use the binary protocol in both directions.
     * The fields are public so a caller can override them before the server is built.
     */
    public static class BaseConfig {
        public final TServerTransport transport;
        public TransportAdapter inbound = transport -> transport;
        public TransportAdapter outbound = transport -> transport;
        public ProtocolConverter inputProtocolFactory = TBinaryProtocol::new;
        public ProtocolConverter outputProtocolFactory = TBinaryProtocol::new;

        public BaseConfig(TServerTransport transport) {
            this.transport = transport;
        }
    }

    public final TServerTransport serverTransport;
    public final TransportAdapter inbound;
    public final TransportAdapter outbound;
    public final ProtocolConverter inputProtocolFactory;
    public final ProtocolConverter outputProtocolFactory;
    /**
     * Volatile so a change made through setRunning on one thread is seen by isRunning on another;
     * it starts false.
     */
    public volatile boolean running;

    /**
     * Values are copied out once, so changing the config afterwards does not affect this server.
     */
    protected AbstractServer(BaseConfig config) {
        this.serverTransport = config.transport;
        this.inbound = config.inbound;
        this.outbound = config.outbound;
        this.inputProtocolFactory = config.inputProtocolFactory;
        this.outputProtocolFactory = config.outputProtocolFactory;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /** Called before a connection's first message is processed. */
    protected void prepareSession() {
    }
}
