/*
 * Chainable setters over a Qo0 instance from Qo0.O(): each calls n() before writing into k and
 * returns this.
 */
package com.google.android.gms.internal.ads;

public final class Oo0 extends Pr0 implements Bs0 {
    /**
     * config is not used.
     */
    public Oo0(No0 config) {
        super(Qo0.O());
    }

    public final Oo0 q(int i) {
        n();
        Qo0.R((Qo0) k, i);
        return this;
    }

    public final Oo0 p(lr0 payload) {
        n();
        Qo0.S((Qo0) k, payload);
        return this;
    }
}
