/*
 * Stateless shared instance that maps an AdRequestInfo to an s00 holding its value, or to an s00
 * holding null for null input.
 */
package com.google.android.gms.internal.ads;

public final class o00 implements td0 {
    public static final o00 a = new o00();

    @Override
    public final Object a(Object obj) {
        // Any other input type throws ClassCastException.
        requests.AdRequestInfo value = (requests.AdRequestInfo) obj;
        if (value != null) {
            return new s00(value.value);
        }
        return new s00(null);
    }
}
