// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Loads a rewarded ad: the stand-in has none to give. */
public final class Mn {
    public final Context context;
    public final String adUnitId;

    public Mn(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void d(Object request, L2.d_2 callback) {
    }
}
