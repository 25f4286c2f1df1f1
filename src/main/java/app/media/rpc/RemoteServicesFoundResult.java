package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum of the player state: 0 no source, 1 preparing, 2 ready, 3 playing, 4 paused, 5 seeking, 6 finished.
 */
public class RemoteServicesFoundResult implements TEnum, java.io.Serializable {

    public final static RemoteServicesFoundResult ZERO = new RemoteServicesFoundResult(0);
    public final static RemoteServicesFoundResult ONE = new RemoteServicesFoundResult(1);
    public final static RemoteServicesFoundResult TWO = new RemoteServicesFoundResult(2);
    public final static RemoteServicesFoundResult THREE = new RemoteServicesFoundResult(3);
    public final static RemoteServicesFoundResult FOUR = new RemoteServicesFoundResult(4);
    public final static RemoteServicesFoundResult FIVE = new RemoteServicesFoundResult(5);
    public final static RemoteServicesFoundResult SIX = new RemoteServicesFoundResult(6);

    public final int value;

    public RemoteServicesFoundResult(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static RemoteServicesFoundResult findByValue(int i) {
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
            case 6:
                return SIX;
            default:
                return null;
        }
    }
}
