// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

/** Reports an internal error. */
public final class jm {
    public static jm c(Context context) {
        return new jm();
    }

    public void a(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
