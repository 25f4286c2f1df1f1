// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

/** A pair of bL and pK. */
public class HI {
    public final bL first;
    public final pK second;

    public HI(bL first, pK second) {
        this.first = first;
        this.second = second;
    }
}
