// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

/** A message builder over the message it builds. */
public class Pr0 {
    public Object k;

    public Pr0(Qo0 message) {
        this.k = message;
    }

    /** Readies the message for a change. */
    public void n() {
    }
}
