package app.media.rpc;

import org.apache.thrift.TEnum;

/**
 * Thrift enum of the seek mode: 0 seeks to an absolute position, 1 by an offset from the current one.
 */
public class RemoteServicesFoundArgs implements TEnum, java.io.Serializable {

    public final static RemoteServicesFoundArgs ABSOLUTE = new RemoteServicesFoundArgs(0);
    public final static RemoteServicesFoundArgs RELATIVE = new RemoteServicesFoundArgs(1);

    public final int value;

    public RemoteServicesFoundArgs(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static RemoteServicesFoundArgs findByValue(int i) {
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
