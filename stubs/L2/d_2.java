// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the first commit's copies of its internals use.
package L2;

/** AdLoadCallback. */
public abstract class d_2 {
}
