package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum of the seek mode: 0 seeks to an absolute position, 1 by an offset from the current one.
 */
public class PlayerSeekMode implements TEnum, java.io.Serializable {

    public final static PlayerSeekMode ABSOLUTE = new PlayerSeekMode(0);
    public final static PlayerSeekMode RELATIVE = new PlayerSeekMode(1);

    public final int value;

    /**
     * Any int is accepted here, so value may be outside 0 and 1.
     */
    public PlayerSeekMode(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Values other than 0 and 1 map to null.
     */
    public static PlayerSeekMode findByValue(int i) {
        switch (i) {
            case 0:
                return ABSOLUTE;
            case 1:
                return RELATIVE;
            default:
                return null;
        }
    }
}
