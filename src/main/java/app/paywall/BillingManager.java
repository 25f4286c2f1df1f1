/*
 * Checks a user's Google Play subscriptions and runs purchases for two plans whose SKUs come from
 * ActiveDevice, reporting results to a PurchaseListener. After setup succeeds, control runs
 * querySubscriptions, then onPurchasesQueried, then onSubscriptionsQueried, which handles owned
 * purchases and then asks for product details, ending in onSubDetailsFetched. A purchase started
 * by startPurchase comes back through onPurchasesUpdated into the same handlePurchases path.
 * Listener calls are posted to the activity's UI thread, and a successful purchase also updates
 * BillingStateHolder and dismisses the dialog stored by startPurchase.
 */
package app.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import j2.AcknowledgeParams;
import j2.BillingSetupListener;
import j2.PurchaseFlowParams;
import j2.PurchaseUpdateListener;
import j2.d_2;
import j2.k_2;

import config.ActiveDevice;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchaseUpdateListener {
    /**
     * Assigned in the constructor; each method that calls it first checks isClientUnset, so
     * clearing this field makes those methods return without doing anything.
     */
    public d_2 billingClient;
    /**
     * May be null; every notify method checks it before calling back.
     */
    public PurchaseListener listener;
    public final Activity activity;
    public String planType = "purchased";
    /**
     * Set to the monthly or yearly tag just before an unacknowledged purchase is acknowledged.
     */
    public String continueClickTag = "monthly_continue_click";
    /**
     * Stored by startPurchase and dismissed in notifyPurchaseSuccess.
     */
    public Dialog dialog;

    /**
     * Within this class, these callbacks are invoked through activity.runOnUiThread.
     */
    public interface PurchaseListener {
        void onPurchaseSuccess();

        void onNoPurchase();

        void onMonthlyDetails(SkuDetails details);

        void onYearlyDetails(SkuDetails details);
    }

    public BillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;

        // This manager is handed into the builder chain as a PurchaseUpdateListener, which is how
        // onPurchasesUpdated is wired.
        billingClient = d_2
                .d(activity)
                .b()
                .c(this)
                .a();

        // A setup listener is attached only when b() returns false; otherwise the constructor
        // never starts the query chain.
        if (!billingClient.b()) {
            billingClient.h(new BillingSetupListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.e("PurchaseTest","Dialogue Closed");
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only response code 0, the billing library's OK code, continues to the
                    // subscription query; any other code is dropped.
                    if (billingResult.getResponseCode() == 0) {
                        Log.e("TAG", "onBillingSetupFinished: ");
                        onSetupFinished(BillingManager.this);
                    }
                }


            });
        }
    }

    public static void onSetupFinished(BillingManager manager) {
        manager.querySubscriptions();
    }

    private void postNoPurchase() {
        activity.runOnUiThread(this::notifyNoPurchase);
    }

    private void postPurchaseSuccess() {
        activity.runOnUiThread(this::notifyPurchaseSuccess);
    }

    private void querySubscriptions() {
        if (isClientUnset()) {
            return;
        }
        billingClient.e("subs", this::onPurchasesQueried);
    }

    public final void notifyNoPurchase() {
        if (listener != null) {
            listener.onNoPurchase();
        }
    }

    /**
     * On OK, this makes a second "subs" call through f, and its callback, onSubscriptionsQueried,
     * handles the purchases.
     */
    public final void onPurchasesQueried(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            if (isClientUnset()) {
                return;
            }
            billingClient.f("subs", this::onSubscriptionsQueried);
        }
    }

    /**
     * Returns true at the first purchase whose d() is 1 and whose g() contains a plan SKU, and
     * ignores any later purchases. For example, with a single yearly purchase where h() is false,
     * the tag becomes "yearly_continue_click", an acknowledgement is sent, and the method returns
     * true. A null or empty list returns false.
     */
    private boolean handlePurchases(List purchases) {
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                // The monthly check comes first, so a purchase listing both SKUs takes this
                // branch.
                if (purchase.d() == 1 && purchase.g().contains(ActiveDevice.monthlySku)) {
                    if (purchase.h()) {
                        postPurchaseSuccess();
                    } else {
                        continueClickTag = "monthly_continue_click";
                        acknowledgePurchase(purchase);
                    }
                    return true;
                } else if (purchase.d() == 1 && purchase.g().contains(ActiveDevice.yearlySku)) {

                    if (purchase.h()) {
                        postPurchaseSuccess();
                    } else {
                        continueClickTag = "yearly_continue_click";
                        acknowledgePurchase(purchase);
                    }
                    return true;

                }
            }
        }
        return false;
    }

    private void onSubscriptionsQueried(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            // onNoPurchase fires only when no purchase matched, but product details are requested
            // in either case.
            if (!handlePurchases(purchases)) {
                postNoPurchase();
            }
            queryProductDetails();
        }
    }

    private void notifyMonthlyDetails(SkuDetails details) {
        if (listener != null) {
            listener.onMonthlyDetails(details);
        }
    }

    public final void notifyYearlyDetails(SkuDetails details) {
        if (listener != null) {
            listener.onYearlyDetails(details);
        }
    }

    public final void notifyPurchaseSuccess() {
        if (listener != null) {
            listener.onPurchaseSuccess();
            // LiveData.setValue must run on the main thread; this is reached through
            // runOnUiThread. The state update and the dismiss happen only when a listener is set.
            BillingStateHolder.INSTANCE.setState(AnalyticsEvent.PURCHASED_SUCCESSFULLY);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    public void queryProductDetails() {
        if (isClientUnset()) {
            return;
        }

        // Both plan SKUs are requested in one "subs" query.
        List skuList = new ArrayList();
        skuList.add(ActiveDevice.monthlySku);
        skuList.add(ActiveDevice.yearlySku);

        k_2.a_2 params = k_2.c();
        params.b(skuList).c("subs");

        billingClient.g(params.a(), this::onSubDetailsFetched);
    }

    public final void onSubDetailsFetched(BillingResult result, List skuDetailsList) {

        // A non-OK code, a null list or an empty list produces no callback at all.
        if (result.getResponseCode() == 0
                && skuDetailsList != null && skuDetailsList.size() > 0) {
            Log.e("PurchaseTest", "Sub Purchased " + skuDetailsList);

            for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
                if (skuDetails != null) {
                    // Entries are matched by exact equality of b() with a plan SKU; other entries
                    // are skipped.
                    if (skuDetails.b().equals(ActiveDevice.monthlySku)) {
                        activity.runOnUiThread(() -> notifyMonthlyDetails(skuDetails));
                    } else if (skuDetails.b().equals(ActiveDevice.yearlySku)) {
                        activity.runOnUiThread(() -> notifyYearlyDetails(skuDetails));
                    }
                }
            }
        }
    }

    // Billing Flow

    public void startPurchase(SkuDetails product, String plan_type, Dialog dialog) {
        // Stored before the client check, so they change even when no flow is launched.
        planType = plan_type;
        this.dialog = dialog;

        if (isClientUnset()) {
            return;
        }

        PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                .setSkuDetails(product)
                .build();

        billingClient.c(activity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                  List purchases) {
        if (billingResult.getResponseCode() == 0) {
            // The boolean result is ignored, so unlike a query, a purchase update never triggers
            // onNoPurchase; non-OK codes are not passed to the listener.
            handlePurchases(purchases);
        } else {


            int responseCode = billingResult.getResponseCode();

        }
    }

    public void acknowledgePurchase(Purchase purchase) {

        AcknowledgeParams params = AcknowledgeParams.newBuilder()
                .setPurchaseToken(purchase.e())
                .build();

        if (isClientUnset()) {
            return;
        }
        billingClient.a(params, this::onAcknowledged);


    }

    public final void onAcknowledged(BillingResult result) {

        int responseCode = result.getResponseCode();


        // Only an OK acknowledgement reports success; on failure the listener hears nothing.
        if (responseCode == 0) {
            postPurchaseSuccess();

        }

    }

    public boolean isClientUnset() {
        return billingClient == null;
    }

    public boolean isClientReady() {
        if (isClientUnset()) {
            return false;
        }
        return billingClient.b();
    }
}
