// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import android.view.MotionEvent;

import org.json.JSONObject;

/** An ad surface's events. */
public interface jf {
    JSONObject a();

    JSONObject b();

    void c(MotionEvent event);

    void d();
}
