// Stand-in for Google Mobile Ads (not served by any registry): LoadAdError.
package L2;

public class l_2 extends a_2 {

    public l_2(int code, String message) {
        super(code, message);
    }
}
