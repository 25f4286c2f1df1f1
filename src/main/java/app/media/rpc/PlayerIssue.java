/*
 * Wire values for the problem a player reports, from 0 for none to 5 for an unknown error.
 * getValue gives the integer that is written, and findByValue maps a read integer back to the
 * shared constant.
 */
package app.media.rpc;

import org.apache.thrift.TEnum;

public class PlayerIssue implements TEnum, java.io.Serializable {

    public final static PlayerIssue GOOD = new PlayerIssue(0);
    public final static PlayerIssue WARNING_BANDWIDTH = new PlayerIssue(1);
    public final static PlayerIssue WARNING_CONTENT = new PlayerIssue(2);
    public final static PlayerIssue ERROR_CONTENT = new PlayerIssue(3);
    public final static PlayerIssue ERROR_CHANNEL = new PlayerIssue(4);
    public final static PlayerIssue ERROR_UNKNOWN = new PlayerIssue(5);

    public final int value;

    /**
     * An instance built here is a separate object from the constant with the same value;
     * findByValue returns only the constants.
     */
    public PlayerIssue(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static PlayerIssue findByValue(int i) {
        switch (i) {
            case 0:
                return GOOD;
            case 1:
                return WARNING_BANDWIDTH;
            case 2:
                return WARNING_CONTENT;
            case 3:
                return ERROR_CONTENT;
            case 4:
                return ERROR_CHANNEL;
            case 5:
                return ERROR_UNKNOWN;
            default:
                // Any value outside 0 to 5 gives null, which PlayerStatus.read then stores as its
                // error.
                return null;
        }
    }

}
