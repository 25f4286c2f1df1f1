/*
 * A Thrift server transport over a TCP ServerSocket bound to one address. The socket is opened
 * lazily by listen, which getPort also calls, so asking for the port binds it. acceptImpl wraps
 * each accepted socket in a SocketTransport with the configured timeout. close and interrupt drop
 * the socket, and a later listen binds a new one.
 */
package app.dial;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import org.apache.thrift.transport.TServerTransport;

/**
 * A TCP server transport; port 0 listens on a free port, which getPort then tells.
 */
public class SocketServerTransport extends TServerTransport {
    public final InetAddress address;
    public final int requestedPort;
    public final int timeout;
    /**
     * Null until listen succeeds and again after close; it is read and written under this object's
     * lock.
     */
    public ServerSocket serverSocket;

    public SocketServerTransport(InetAddress address, int port, int timeout) {
        this.address = address;
        this.requestedPort = port;
        this.timeout = timeout;
    }

    @Override
    public synchronized void listen() {
        // Repeated calls keep the existing socket, so the port that getPort reports stays the same
        // until close.
        if (serverSocket != null) {
            return;
        }
        try {
            serverSocket = new ServerSocket();
            // Set before bind so the port can be reused while an earlier socket on it is still
            // lingering.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(address, requestedPort));
        } catch (IOException e) {
            // Leaves the field null so the next call tries again; the IOException stays attached
            // as the cause.
            serverSocket = null;
            throw new IllegalStateException("Cannot listen on port " + requestedPort, e);
        }
    }

    public synchronized int getPort() {
        // With requestedPort 0, the first call binds, and the system picks a free port that every
        // later call returns until close.
        listen();
        return serverSocket.getLocalPort();
    }

    @Override
    public TTransport acceptImpl() throws TTransportException {
        ServerSocket listening;
        // The socket is read under the lock, but accept blocks outside it, so close can take the
        // lock and close the socket while a thread waits here, which makes accept throw.
        synchronized (this) {
            listening = serverSocket;
        }
        if (listening == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not listening");
        }
        try {
            SocketTransport client = new SocketTransport(listening.accept());
            // Applies the listener's timeout to reads on the accepted connection.
            client.setTimeout(timeout);
            return client;
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        // Cleared even if close threw, so the next listen creates a new socket.
        serverSocket = null;
    }

    /** Wakes a blocked accept by closing the socket. */
    @Override
    public void interrupt() {
        // Works from another thread because acceptImpl does not hold the lock while it blocks.
        close();
    }
}
