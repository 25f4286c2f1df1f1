// Stand-in for Play Billing (the billing service can't be had here): BillingFlowParams.
package j2;

import com.android.billingclient.api.SkuDetails;

public class g_2 {
    public SkuDetails skuDetails;

    /** A new builder. */
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public final g_2 params = new g_2();

        /** Sets the product. */
        public a_2 b(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /** Builds the parameters. */
        public g_2 a() {
            return params;
        }
    }
}
