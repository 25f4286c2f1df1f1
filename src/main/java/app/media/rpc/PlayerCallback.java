package app.media.rpc;

/**
 * Receives a remote player's status as it changes: the player's uuid, its status and position.
 */
public interface PlayerCallback {

    /**
     * status may be null and position 0 when the sender left those fields out.
     */
    void onStatusChange(String uuid, PlayerStatus status, long position);
}
