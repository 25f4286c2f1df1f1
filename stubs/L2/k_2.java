// Stand-in for Google Mobile Ads (not served by any registry): FullScreenContentCallback.
package L2;

public abstract class k_2 {

    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(a_2 error) {
    }

    /** The ad showed full screen. */
    public void e() {
    }
}
