// Stand-in for Play Billing (the billing service can't be had here): BillingClient and the store
// behind it. The store lists the products in `catalog` and holds no purchase: it answers every
// purchase query with none and every purchase flow as unavailable. Only a test's own call to
// recordPurchase adds one; the connected clients then hear of it as a finished purchase flow.
package j2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class d_2 {
    /** Product id to its price, as the store lists them. */
    public static final Map<String, String> catalog = new LinkedHashMap<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    public static final List<d_2> connected = new ArrayList<>();

    static {
        catalog.put("monthly_subscription", "$3.99");
        catalog.put("yearly_subscription", "$19.99");
        catalog.put("lifetime_purchase", "$29.99");
    }

    public interface ListListener {
        void onResult(BillingResult result, List list);
    }

    public interface ResultListener {
        void onResult(BillingResult result);
    }

    public final j_2 purchasesListener;
    public boolean ready;

    public d_2(j_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Records a purchase of the product, as a test's own call; type is "subs" or "inapp". */
    public static Purchase recordPurchase(String sku, String type) {
        Purchase purchase = new Purchase(sku, type, "token-" + (purchases.size() + 1));
        purchases.add(purchase);
        List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        for (d_2 client : new ArrayList<>(connected)) {
            post(() -> client.purchasesListener.a(new BillingResult(BillingResult.OK), bought));
        }
        return purchase;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A new builder. */
    public static Builder d(Context context) {
        return new Builder();
    }

    public static class Builder {
        public j_2 listener;

        /** Enables pending purchases. */
        public Builder b() {
            return this;
        }

        /** Sets the purchases listener. */
        public Builder c(j_2 listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the client. */
        public d_2 a() {
            // Builds with no checks; Play Billing throws when no purchases listener is set or
            // pending purchases aren't enabled.
            return new d_2(listener);
        }
    }

    /** Whether the client is connected. */
    public boolean b() {
        return ready;
    }

    /** Connects to the billing service. */
    public void h(f_2 listener) {
        // Never reports a disconnect, and each call adds the client to connected again.
        post(() -> {
            ready = true;
            connected.add(this);
            listener.a(new BillingResult(BillingResult.OK));
        });
    }

    private List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.type.equals(type)) {
                list.add(purchase);
            }
        }
        return list;
    }

    /** Queries the purchase history. */
    public void e(String type, ListListener listener) {
        post(() -> listener.onResult(new BillingResult(BillingResult.OK), owned(type)));
    }

    /** Queries the owned purchases. */
    public void f(String type, ListListener listener) {
        post(() -> listener.onResult(new BillingResult(BillingResult.OK), owned(type)));
    }

    /** Queries product details. */
    public void g(k_2 params, ListListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalog.containsKey(sku)) {
                details.add(new SkuDetails(sku, params.type, catalog.get(sku)));
            }
        }
        post(() -> listener.onResult(new BillingResult(BillingResult.OK), details));
    }

    /** Launches a purchase flow: no payment can be made here. */
    public BillingResult c(Activity activity, g_2 params) {
        BillingResult result = new BillingResult(BillingResult.BILLING_UNAVAILABLE);
        post(() -> purchasesListener.a(result, null));
        return result;
    }

    /** Acknowledges a purchase. */
    public void a(a_2 params, ResultListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.token.equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        post(() -> listener.onResult(new BillingResult(BillingResult.OK)));
    }
}
