/*
 * Thrift enum of player error codes, kept as fixed instances with int values 0 to 2. findByValue
 * maps a wire value back to its constant and yields null for any other value, such as 5.
 */
package app.media.rpc;

import org.apache.thrift.TEnum;

public class MediaPlayerErrorCode implements TEnum, java.io.Serializable {

    public final static MediaPlayerErrorCode ILLEGAL_ARGUMENT = new MediaPlayerErrorCode(0);
    public final static MediaPlayerErrorCode ILLEGAL_STATE = new MediaPlayerErrorCode(1);
    public final static MediaPlayerErrorCode IO_ERROR = new MediaPlayerErrorCode(2);

    public final int value;

    /**
     * The constructor is public and equals is not overridden, so a code built here is never == the
     * matching constant.
     */
    public MediaPlayerErrorCode(int v) {
        this.value = v;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public static MediaPlayerErrorCode findByValue(int i) {
        switch (i) {
            case 0:
                return ILLEGAL_ARGUMENT;
            case 1:
                return ILLEGAL_STATE;
            case 2:
                return IO_ERROR;
            default:
                return null;
        }
    }

}
