// Stand-in for Play Billing (the billing service can't be had here): a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public static final int PURCHASED = 1;

    public final ArrayList<String> skus = new ArrayList<>();
    public final String type;
    public final String token;
    public boolean acknowledged;

    public Purchase(String sku, String type, String token) {
        this.skus.add(sku);
        this.type = type;
        this.token = token;
    }

    /** The purchase state. */
    public int d() {
        // Always PURCHASED here; real purchases can also be pending.
        return PURCHASED;
    }

    /** The purchase token. */
    public String e() {
        return token;
    }

    /** The products bought. */
    public ArrayList<String> g() {
        return skus;
    }

    /** Whether the purchase is acknowledged. */
    public boolean h() {
        return acknowledged;
    }
}
