/*
 * A Thrift transport for one TCP connection. Client transports are built from a host, port and
 * timeout and connect in open. Server-side ones wrap an accepted socket and are open from the
 * start. read, write and flush go straight to the socket's streams and turn IOException into
 * TTransportException. The timeout bounds both the connect and each blocking read.
 */
package app.dial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.thrift.transport.TTransportException;

import app.io.Transport;
import transport.TimeoutTransport;

/**
 * A transport over a TCP socket, either connected on open to a host and port or wrapping a socket
 * a server accepted.
 */
public class SocketTransport extends Transport implements TimeoutTransport {
    public final String host;
    public final int port;
    public int timeout;
    public Socket socket;
    public InputStream in;
    public OutputStream out;

    /**
     * Does not connect; open must run before read or write.
     */
    public SocketTransport(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public SocketTransport(Socket socket) throws IOException {
        // Host, port and timeout are taken from the accepted socket, so getRemoteName names the
        // peer.
        this(socket.getInetAddress().getHostAddress(), socket.getPort(), socket.getSoTimeout());
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    @Override
    public boolean isOpen() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public void open() throws TTransportException {
        // Calling open on a transport that is already open, including one that wraps an accepted
        // socket, does nothing.
        if (isOpen()) {
            return;
        }
        try {
            socket = new Socket();
            // Bounds each blocking read; the same value bounds connect below, and 0 means waiting
            // without limit.
            socket.setSoTimeout(timeout);
            socket.connect(new InetSocketAddress(host, port), timeout);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            // Closes the half-made socket before reporting, so isOpen turns false.
            close();
            throw new TTransportException(TTransportException.NOT_OPEN, "Cannot connect to " + host + ":" + port, e);
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        // With socket null, isOpen is false and a later open connects again.
        socket = null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws TTransportException {
        if (in == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not open");
        }
        try {
            int read = in.read(buffer, offset, length);
            // A negative count means the peer closed the stream, which is reported as END_OF_FILE
            // instead of being returned.
            if (read < 0) {
                throw new TTransportException(TTransportException.END_OF_FILE);
            }
            // This may be fewer bytes than length, as InputStream.read allows.
            return read;
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws TTransportException {
        if (out == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Not open");
        }
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void flush() throws TTransportException {
        try {
            // Before open, flush does nothing instead of failing.
            if (out != null) {
                out.flush();
            }
        } catch (IOException e) {
            throw new TTransportException(TTransportException.UNKNOWN, e);
        }
    }

    @Override
    public void setTimeout(int timeout) {
        // Stored even when there is no socket, so the next open uses it.
        this.timeout = timeout;
        try {
            if (socket != null) {
                socket.setSoTimeout(timeout);
            }
        } catch (IOException e) {
            // the socket is gone; the next read says so
        }
    }

    @Override
    public String getRemoteName() {
        // The "host:port" form; for an accepted socket the host is the peer's numeric address.
        return host + ":" + port;
    }
}
