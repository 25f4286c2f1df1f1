// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package requests;

public class AdRequestInfo {
    public Object value;
}
