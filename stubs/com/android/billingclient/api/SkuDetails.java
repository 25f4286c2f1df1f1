// Stand-in for Play Billing (the billing service can't be had here): a product and its price.
package com.android.billingclient.api;

public class SkuDetails {
    public final String sku;
    public final String type;
    public final String price;

    public SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    /** The formatted price. */
    public String a() {
        return price;
    }

    /** The product id. */
    public String b() {
        return sku;
    }

    @Override
    public String toString() {
        return sku + " " + price;
    }
}
