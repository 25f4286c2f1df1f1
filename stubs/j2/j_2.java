// Stand-in for Play Billing (the billing service can't be had here): PurchasesUpdatedListener.
package j2;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public interface j_2 {
    /** Purchases were updated. */
    void a(BillingResult result, List purchases);
}
