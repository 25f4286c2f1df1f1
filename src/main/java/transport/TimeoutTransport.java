package transport;

/**
 * A transport whose reads can time out.
 */
public interface TimeoutTransport {

    /**
     * Sets how long a read may wait before it times out.
     */
    void setTimeout(int timeout);
}
