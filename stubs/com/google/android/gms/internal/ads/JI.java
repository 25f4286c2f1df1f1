// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

/** An ad surface. */
public class JI implements View.OnTouchListener, View.OnClickListener {
    public JSONObject n() {
        return new JSONObject();
    }

    public JSONObject p() {
        return new JSONObject();
    }

    public Map<String, Object> m() {
        return null;
    }

    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public void onClick(View view) {
    }
}
