// Stand-in for Play Billing (the billing service can't be had here): BillingFlowParams under its
// long name.
package j2;

import com.android.billingclient.api.SkuDetails;

public class PurchaseFlowParams extends g_2 {

    public static PurchaseFlowParams newBuilder() {
        return new PurchaseFlowParams();
    }

    public PurchaseFlowParams setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public PurchaseFlowParams build() {
        return this;
    }
}
