// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

/** A provider of pK. */
public class oH implements yv0 {
    public pK a() {
        return new pK();
    }

    public Object b() {
        return a();
    }
}
