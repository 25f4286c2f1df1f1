// Stand-in for the media-player controller library (served by no registry): only the members the
// device-link core calls.
package playback;

/** How a seek position counts: from the start, or from where the media is. */
public enum SeekMode {
    Absolute, Relative
}
