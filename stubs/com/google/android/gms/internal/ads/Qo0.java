// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package com.google.android.gms.internal.ads;

/** A message with a number and a payload. */
public class Qo0 {
    public int number;
    public lr0 payload;

    public static Qo0 O() {
        return new Qo0();
    }

    public static void R(Qo0 message, int number) {
        message.number = number;
    }

    public static void S(Qo0 message, lr0 payload) {
        message.payload = payload;
    }
}
