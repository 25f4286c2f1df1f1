/*
 * Manages the one-time in-app product ActiveDevice.productId on a billing client that the
 * constructor builds with this object as its purchase listener. When the listener given to
 * billingClient.h reports code 0, a chain of lookups runs. A matching existing purchase is
 * reported as success, with acknowledgePurchase first when needed. Otherwise unavailability is
 * reported and the product's SkuDetails are queried and handed to the callback. launchPurchaseFlow
 * starts a purchase and keeps the dialog to dismiss on success. The results return through a, and
 * all three callback dispatches go through runOnUiThread.
 */
package app.paywall;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import j2.d_2;
import j2.f_2;
import j2.g_2;
import j2.j_2;
import j2.k_2;

import java.util.ArrayList;
import java.util.List;

import v2.ActiveDevice;

public class PurchaseManager implements j_2 {
    public final Activity activity;
    /**
     * Each use first checks isClientNull and returns silently when the client is null.
     */
    public d_2 billingClient;
    /**
     * Set by launchPurchaseFlow and dismissed by dispatchSuccess; it is kept after use.
     */
    public Dialog pendingDialog;
    public String purchaseTag = "purchased_lifetime";
    public int retryLimit = 5;

    public PurchaseCallback callback;
    public String continueClickEvent = "lifetime_continue_click";

    public interface PurchaseCallback {
        void onLifetimeSkuLoaded(SkuDetails sku);
        void onPurchaseUnavailable();
        void onPurchaseSucceeded();
    }

    public PurchaseManager(Activity activity, PurchaseCallback callback) {
        this.activity = activity;
        this.callback = callback;

        billingClient = d_2.d(activity)
                .b()
                .c(this)
                .a();

        // billingClient.h is called only when billingClient.b() returns false, so when b() is
        // already true the lookup chain in onBillingConnected does not start here.
        if (!billingClient.b()) {
            billingClient.h(new f_2() {
                @Override
                public void a(BillingResult billingResult) {
                    // Any other code leaves the manager idle: no purchase lookup and no SKU query
                    // run.
                    if (billingResult.getResponseCode() == 0) {
                        PurchaseManager.onBillingConnected(PurchaseManager.this);
                    }
                }

                @Override
                public void b() {
                }
            });
        }
    }

    public static void onBillingConnected(PurchaseManager manager) {
        manager.queryInAppPurchases();
    }

    /**
     * Code 0 passes the list to processPurchases; any other code is read and ignored, so nothing
     * reaches the callback.
     */
    @Override
    public void a(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0) {
            processPurchases(purchases);
        } else {
            billingResult.getResponseCode();
        }
    }

    /**
     * handleAcknowledgeResult reports success only on code 0, so a failed acknowledgement stays
     * silent.
     */
    public void acknowledgePurchase(Purchase purchase) {
        j2.a_2 acknowledgeParams = j2.a_2.b()
                .b(purchase.e())
                .a();

        if (isClientNull()) return;

        billingClient.a(acknowledgeParams, result -> {
           handleAcknowledgeResult(result);
        });
    }

    // --- UI thread dispatches ---
    public final void notifyUnavailable() {
        // The notify methods route each callback dispatch through runOnUiThread, so listeners can
        // touch views.
        activity.runOnUiThread(this::dispatchUnavailable);
    }

    public final void notifySuccess() {
        activity.runOnUiThread(this::dispatchSuccess);
    }

    /**
     * Chain start: the lookup via e leads to queryRestorePurchases, which issues f, and its result
     * reaches handlePurchaseResponse.
     */
    public final void queryInAppPurchases() {
        if (isClientNull()) return;
        billingClient.e("inapp", (result, purchases) -> {
            queryRestorePurchases(result, purchases);
        });
    }

    public boolean isClientNull() {
        return billingClient == null;
    }

    public boolean isBillingReady() {
        return !isClientNull() && billingClient.b();
    }

    /**
     * Only the first list entry is examined. It counts when purchase.d() equals 1 and purchase.g()
     * contains ActiveDevice.productId, and h() then decides between reporting success at once and
     * acknowledging first. A true return keeps handlePurchaseResponse from reporting unavailable.
     */
    public final boolean processPurchases(List purchases) {
        if (purchases != null && purchases.size() > 0) {
            Purchase purchase = (Purchase) purchases.get(0);
            if (purchase.d() == 1 && purchase.g().contains(ActiveDevice.productId)) {
                if (purchase.h()) {
                    notifySuccess();
                } else {
                    acknowledgePurchase(purchase);
                }
                return true;
            }
        }
        return false;
    }

    public final void handleAcknowledgeResult(BillingResult result) {
        if (result.getResponseCode() == 0) {
            notifySuccess();
        }
    }

    public final void dispatchUnavailable() {
        if (callback != null) callback.onPurchaseUnavailable();
    }

    /**
     * The purchase state and the dialog dismissal happen only when a callback is set.
     */
    public final void dispatchSuccess() {
        if (callback != null) {
            callback.onPurchaseSucceeded();
            BillingStateHolder.INSTANCE.setState(AnalyticsEvent.PURCHASED_SUCCESSFULLY);
            if (pendingDialog != null) {
                pendingDialog.dismiss();
            }
        }
    }

    /**
     * A non-zero code and a list without a matching purchase both fall through: unavailable is
     * reported, then the SKU details are loaded for a later purchase.
     */
    public final void handlePurchaseResponse(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0 && processPurchases(purchases)) {
            return;
        }
        notifyUnavailable();
        querySkuDetails();
    }

    public final void dispatchLifetimeSku(SkuDetails sku) {
        if (callback != null) callback.onLifetimeSkuLoaded(sku);
    }

    /**
     * A non-zero code from the first lookup ends the chain, and neither unavailable nor SKU
     * details are reported.
     */
    public final void queryRestorePurchases(BillingResult result, List purchases) {
        if (result.getResponseCode() == 0) {
            if (isClientNull()) return;
            billingClient.f("inapp", (result1, purchases1) -> {
                handlePurchaseResponse(result1, purchases1);
            });
        }
    }

    /**
     * The first matching entry wins; with no match, null is still dispatched. A non-zero code or
     * an empty list dispatches nothing.
     */
    public final void handleSkuDetailsResult(BillingResult result, List skuDetailsList) {
        if (result.getResponseCode() == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
            Log.e("PurchaseTest", "OneTime Purchased " + skuDetailsList);
            SkuDetails matched = null;
            for (Object o : skuDetailsList) {
                SkuDetails details = (SkuDetails) o;
                if (details != null && details.b().equals(ActiveDevice.productId)) {
                    matched = details;
                    break;
                }
            }
            SkuDetails finalMatched = matched;
            activity.runOnUiThread(() -> dispatchLifetimeSku(finalMatched));
        }
    }

    /**
     * The tag and dialog are stored even when the client is null and nothing launches.
     */
    public void launchPurchaseFlow(SkuDetails details, String tag, Dialog dialog) {
        purchaseTag = tag;
        this.pendingDialog = dialog;
        if (isClientNull()) return;
        g_2 flowParams = g_2.a()
                .b(details)
                .a();
        billingClient.c(activity, flowParams);
    }

    /**
     * Requests details for exactly one product id as an "inapp" item.
     */
    public void querySkuDetails() {
        if (isClientNull()) return;
        List skuList = new ArrayList();
        skuList.add(ActiveDevice.productId);
        k_2.a_2 params = k_2.c();
        params.b(skuList).c("inapp");
        billingClient.g(params.a(), (result, skuDetailsList) -> {
            handleSkuDetailsResult(result, skuDetailsList);
        });
    }


}
