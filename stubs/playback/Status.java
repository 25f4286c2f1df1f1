// Stand-in for the media-player controller library (served by no registry): only the members the
// device-link core calls.
package playback;

/** A player's state, any issue with what it plays, and its rate and position. */
public class Status {

    public enum State { NoSource, PreparingMedia, ReadyToPlay, Playing, Paused, Seeking, Finished, Error }

    public enum Issue { Good, WarningBandwidth, WarningContent, ErrorContent, ErrorChannel, ErrorUnknown }

    public final State state;
    public final Issue issue;
    public double rate;
    public long position;

    public Status(State state, Issue issue) {
        this.state = state;
        this.issue = issue;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
