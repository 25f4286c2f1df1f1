/*
 * Exposes JI a through jf. The two JSON getters forward to it, touches are forwarded with a null
 * view, and d() clicks container b when m()'s map holds a non-null value for a key in iI.B.
 */
package com.google.android.gms.internal.ads;

import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class lI implements jf {
    public final JI a;
    public final ViewGroup b;

    public lI(JI adSurface, ViewGroup container) {
        this.a = adSurface;
        this.b = container;
    }

    @Override
    public final JSONObject a() {
        return this.a.n();
    }

    @Override
    public final JSONObject b() {
        return this.a.p();
    }

    @Override
    public final void c(MotionEvent event) {
        this.a.onTouch(null, event);
    }

    @Override
    public final void d() {
        List clickableKeys = iI.B;
        Map clickMap = this.a.m();
        if (clickMap != null) {
            int size = clickableKeys.size();
            // Keys are checked in list order, and the first match triggers a single click; a null
            // map or no match clicks nothing.
            for (int index = 0; index < size; index++) {
                Object obj = clickMap.get((String) clickableKeys.get(index));
                if (obj != null) {
                    this.a.onClick(this.b);
                    return;
                }
            }
        }
    }
}
