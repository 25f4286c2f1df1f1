package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum as a class with shared constants for the wire values 0 to 5.
 */
public class PlaybackState implements TEnum, java.io.Serializable {

    public final static PlaybackState ZERO = new PlaybackState(0);
    public final static PlaybackState ONE = new PlaybackState(1);
    public final static PlaybackState TWO = new PlaybackState(2);
    public final static PlaybackState THREE = new PlaybackState(3);
    public final static PlaybackState FOUR = new PlaybackState(4);
    public final static PlaybackState FIVE = new PlaybackState(5);

    public final int value;

    /**
     * The public constructor allows values outside 0 to 5, and such instances are never the shared
     * constants.
     */
    public PlaybackState(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Maps a wire value back to its shared constant. Values outside 0 to 5 give null, so callers
     * must handle it.
     */
    public static PlaybackState findByValue(int i) {
        switch (i) {
            case 0:
                return ZERO;
            case 1:
                return ONE;
            case 2:
                return TWO;
            case 3:
                return THREE;
            case 4:
                return FOUR;
            case 5:
                return FIVE;
            default:
                return null;
        }
    }

}
