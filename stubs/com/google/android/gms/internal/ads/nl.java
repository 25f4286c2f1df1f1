// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;

/** A dialog that opens an intent. */
public class nl {
    public final Context context;
    public final Intent intent;

    public nl(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public Intent i() {
        return intent;
    }

    public static Context h(nl owner) {
        return owner.context;
    }
}
