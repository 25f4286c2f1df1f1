package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum with shared constants for the wire values 0 to 2.
 */
public class RepeatMode implements TEnum, java.io.Serializable {

    public final static RepeatMode ZERO = new RepeatMode(0);
    public final static RepeatMode ONE = new RepeatMode(1);
    public final static RepeatMode TWO = new RepeatMode(2);

    public final int value;

    public RepeatMode(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Values other than 0 to 2 return null, so callers must handle it.
     */
    public static RepeatMode findByValue(int i) {
        switch (i) {
            case 0:
                return ZERO;
            case 1:
                return ONE;
            case 2:
                return TWO;
            default:
                return null;
        }
    }

}
