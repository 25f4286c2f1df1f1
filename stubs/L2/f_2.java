// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package L2;

/** AdRequest. */
public class f_2 {
    /** The request's parameters. */
    public Object a() {
        return this;
    }
}
