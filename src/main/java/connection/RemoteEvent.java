package connection;

/**
 * The last command a remote screen sent.
 */
public class RemoteEvent {
    public boolean sent;
    public int code;
    public String name;

    /**
     * Leaves sent false, code 0 and name null.
     */
    public RemoteEvent() {
    }

    public RemoteEvent(boolean sent, int code, String name) {
        this.sent = sent;
        this.code = code;
        this.name = name;
    }
}
