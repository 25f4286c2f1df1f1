// Stand-in for Google Mobile Ads (not served by any registry): AdError.
package L2;

public class a_2 {
    public final int code;
    public final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error's message. */
    public String c() {
        return message;
    }
}
