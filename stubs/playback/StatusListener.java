// Stand-in for the media-player controller library (served by no registry): only the members the
// device-link core calls.
package playback;

/** Receives a player's status as it changes. */
public interface StatusListener {
    void onStatusChange(Status status, long position);
}
