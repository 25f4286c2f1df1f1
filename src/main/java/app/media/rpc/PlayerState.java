/*
 * Gives the player's states as shared constants. getValue gives the integer that is written, and
 * findByValue maps a read integer back to its constant.
 */
package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum of the player state: 0 no source, 1 preparing, 2 ready, 3 playing, 4 paused, 5 seeking, 6 finished.
 */
public class PlayerState implements TEnum, java.io.Serializable {

    public final static PlayerState NO_SOURCE = new PlayerState(0);
    public final static PlayerState PREPARING_MEDIA = new PlayerState(1);
    public final static PlayerState READY_TO_PLAY = new PlayerState(2);
    public final static PlayerState PLAYING = new PlayerState(3);
    public final static PlayerState PAUSED = new PlayerState(4);
    public final static PlayerState SEEKING = new PlayerState(5);
    public final static PlayerState FINISHED = new PlayerState(6);

    public final int value;

    /**
     * An object built here with a mapped value still differs by identity from the constant; only
     * findByValue hands back the constants themselves.
     */
    public PlayerState(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Example: 3 gives PLAYING, while 7 or -1 give null, since only 0 to 6 are mapped.
     */
    public static PlayerState findByValue(int i) {
        switch (i) {
            case 0:
                return NO_SOURCE;
            case 1:
                return PREPARING_MEDIA;
            case 2:
                return READY_TO_PLAY;
            case 3:
                return PLAYING;
            case 4:
                return PAUSED;
            case 5:
                return SEEKING;
            case 6:
                return FINISHED;
            default:
                return null;
        }
    }
}
