// Stand-in for Play Billing (the billing service can't be had here): BillingClientStateListener.
package j2;

import com.android.billingclient.api.BillingResult;

public interface f_2 {
    /** The setup finished. */
    void a(BillingResult result);

    /** The service disconnected. */
    void b();
}
