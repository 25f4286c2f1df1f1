// Stand-in for Play Billing (the billing service can't be had here): BillingClientStateListener
// under its long names.
package j2;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener extends f_2 {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();

    default void a(BillingResult result) {
        onBillingSetupFinished(result);
    }

    default void b() {
        onBillingServiceDisconnected();
    }
}
