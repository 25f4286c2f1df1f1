/*
 * On each b() call, takes a value from a and a value from b through oH.a, and wraps both in a new
 * HI.
 */
package com.google.android.gms.internal.ads;

public final class II implements lv0 {
    public final yv0 a;
    public final yv0 b;

    public II(yv0 a, yv0 b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object b() {
        bL first = (bL) this.a.b();
        pK second = ((oH) this.b).a();
        return new HI(first, second);
    }
}
