// Stand-in for Play Billing (the billing service can't be had here): PurchasesUpdatedListener
// under its long name.
package j2;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface PurchaseUpdateListener extends j_2 {
    void onPurchasesUpdated(BillingResult result, List purchases);

    default void a(BillingResult result, List purchases) {
        onPurchasesUpdated(result, purchases);
    }
}
