// Stand-in for the media-player controller library (served by no registry): only the members the
// device-link core calls.
package playback;

/** The title, artist and album of what a player plays. */
public class TrackInfo {
    public final String title;
    public final String artist;
    public final String album;

    public TrackInfo(String title, String artist, String album) {
        this.title = title;
        this.artist = artist;
        this.album = album;
    }
}
