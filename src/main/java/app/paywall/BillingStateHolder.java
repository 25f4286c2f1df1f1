/*
 * Keeps the latest AnalyticsEvent in static storage, both as a plain field and as a
 * MutableLiveData that observers can watch. setState is the single writer here: it rejects null,
 * then updates both the field and the LiveData. toString maps the current state to that constant's
 * own label and throws for any constant it does not list.
 */
package app.paywall;

import androidx.lifecycle.MutableLiveData;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class BillingStateHolder {
    /**
     * Eager instance; the state lives in static fields, so every instance shares it.
     */
    public static final BillingStateHolder INSTANCE = new BillingStateHolder();
    /**
     * getStateLiveData returns this same object, so observers see every value passed to setState.
     */
    public static MutableLiveData<AnalyticsEvent> stateLiveData = new MutableLiveData<>();
    /**
     * Starts as NONE; toString reads this field, not the LiveData.
     */
    public static AnalyticsEvent state = AnalyticsEvent.NONE;


    public static MutableLiveData<AnalyticsEvent> getStateLiveData() {
        return stateLiveData;

    }

    public final void setState(AnalyticsEvent billingState) {
        // Kotlin's check throws NullPointerException naming "billingState", before either field
        // changes.
        Intrinsics.checkNotNullParameter(billingState, "billingState");
        state = billingState;
        // setValue must be called on the main thread; BillingManager reaches this through
        // runOnUiThread.
        stateLiveData.setValue(billingState);
    }

    @Override
    public String toString() {
        String text;
        // Every case returns the label of the constant it matched, so for a listed state the
        // result equals state.getLabel(). For example, PURCHASED_SUCCESSFULLY yields
        // PURCHASED_SUCCESSFULLY.getLabel(). A null state can only come from writing the public
        // field directly, since setState rejects null, and it makes the switch throw
        // NullPointerException before any case runs.
        switch (state) {
            case NONE:
                text = AnalyticsEvent.NONE.getLabel();
                break;
            case NO_INTERNET_CONNECTION:
                text = AnalyticsEvent.NO_INTERNET_CONNECTION.getLabel();
                break;
            case EMPTY_PRODUCT_ID_LIST:
                text = AnalyticsEvent.EMPTY_PRODUCT_ID_LIST.getLabel();
                break;
            // The connection group covers the establishing, already-establishing, disconnected,
            // established and failed states, each mapped to its own label.
            case CONNECTION_ESTABLISHING:
                text = AnalyticsEvent.CONNECTION_ESTABLISHING.getLabel();
                break;
            case CONNECTION_ALREADY_ESTABLISHING:
                text = AnalyticsEvent.CONNECTION_ALREADY_ESTABLISHING.getLabel();
                break;
            case CONNECTION_DISCONNECTED:
                text = AnalyticsEvent.CONNECTION_DISCONNECTED.getLabel();
                break;
            case CONNECTION_ESTABLISHED:
                text = AnalyticsEvent.CONNECTION_ESTABLISHED.getLabel();
                break;
            case CONNECTION_FAILED:
                text = AnalyticsEvent.CONNECTION_FAILED.getLabel();
                break;
            case FEATURE_NOT_SUPPORTED:
                text = AnalyticsEvent.FEATURE_NOT_SUPPORTED.getLabel();
                break;
            case ACTIVITY_REFERENCE_NOT_FOUND:
                text = AnalyticsEvent.ACTIVITY_REFERENCE_NOT_FOUND.getLabel();
                break;
            // The old-product states come in parallel in-app and subscription runs: fetching, not
            // found, owned, not owned, owned but not acknowledged, owned and acknowledged, and
            // acknowledgement failed.
            case CONSOLE_OLD_PRODUCTS_INAPP_FETCHING:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_FETCHING.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_NOT_FOUND:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_NOT_FOUND.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_OWNED:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_OWNED.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_NOT_OWNED:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_NOT_OWNED.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_OWNED_BUT_NOT_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_OWNED_BUT_NOT_ACKNOWLEDGE.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_OWNED_AND_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_OWNED_AND_ACKNOWLEDGE.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_INAPP_OWNED_AND_FAILED_TO_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_INAPP_OWNED_AND_FAILED_TO_ACKNOWLEDGE.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_FETCHING:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_FETCHING.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_NOT_FOUND:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_NOT_FOUND.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_OWNED:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_OWNED.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_NOT_OWNED:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_NOT_OWNED.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_OWNED_BUT_NOT_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_OWNED_BUT_NOT_ACKNOWLEDGE.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_OWNED_AND_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_OWNED_AND_ACKNOWLEDGE.getLabel();
                break;
            case CONSOLE_OLD_PRODUCTS_SUB_OWNED_AND_FAILED_TO_ACKNOWLEDGE:
                text = AnalyticsEvent.CONSOLE_OLD_PRODUCTS_SUB_OWNED_AND_FAILED_TO_ACKNOWLEDGE.getLabel();
                break;
            // The product-fetch states likewise run in parallel for in-app and subscription:
            // fetching, fetched, failed, available, not exist and not found.
            case CONSOLE_PRODUCTS_IN_APP_FETCHING:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_FETCHING.getLabel();
                break;
            case CONSOLE_PRODUCTS_IN_APP_FETCHED_SUCCESSFULLY:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_FETCHED_SUCCESSFULLY.getLabel();
                break;
            case CONSOLE_PRODUCTS_IN_APP_FETCHING_FAILED:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_FETCHING_FAILED.getLabel();
                break;
            case CONSOLE_PRODUCTS_IN_APP_AVAILABLE:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_AVAILABLE.getLabel();
                break;
            case CONSOLE_PRODUCTS_IN_APP_NOT_EXIST:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_NOT_EXIST.getLabel();
                break;
            case CONSOLE_PRODUCTS_IN_APP_NOT_FOUND:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_IN_APP_NOT_FOUND.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_FETCHING:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_FETCHING.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_FETCHED_SUCCESSFULLY:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_FETCHED_SUCCESSFULLY.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_FETCHING_FAILED:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_FETCHING_FAILED.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_AVAILABLE:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_AVAILABLE.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_NOT_EXIST:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_NOT_EXIST.getLabel();
                break;
            case CONSOLE_PRODUCTS_SUB_NOT_FOUND:
                text = AnalyticsEvent.CONSOLE_PRODUCTS_SUB_NOT_FOUND.getLabel();
                break;
            // The launch-flow states cover success, user cancel and exception, each returning its
            // own label.
            case LAUNCHING_FLOW_INVOCATION_SUCCESSFULLY:
                text = AnalyticsEvent.LAUNCHING_FLOW_INVOCATION_SUCCESSFULLY.getLabel();
                break;
            case LAUNCHING_FLOW_INVOCATION_USER_CANCELLED:
                text = AnalyticsEvent.LAUNCHING_FLOW_INVOCATION_USER_CANCELLED.getLabel();
                break;
            case LAUNCHING_FLOW_INVOCATION_EXCEPTION_FOUND:
                text = AnalyticsEvent.LAUNCHING_FLOW_INVOCATION_EXCEPTION_FOUND.getLabel();
                break;
            // This is the state BillingManager sets after a successful purchase, so it is the
            // value toString usually reports once a purchase goes through.
            case PURCHASED_SUCCESSFULLY:
                text = AnalyticsEvent.PURCHASED_SUCCESSFULLY.getLabel();
                break;
            case PURCHASING_ALREADY_OWNED:
                text = AnalyticsEvent.PURCHASING_ALREADY_OWNED.getLabel();
                break;
            case PURCHASING_USER_CANCELLED:
                text = AnalyticsEvent.PURCHASING_USER_CANCELLED.getLabel();
                break;
            case PURCHASING_FAILURE:
                text = AnalyticsEvent.PURCHASING_FAILURE.getLabel();
                break;
            case PURCHASING_ERROR:
                text = AnalyticsEvent.PURCHASING_ERROR.getLabel();
                break;
            // Reached by any constant not listed above; it throws instead of returning a label, so
            // a constant added to AnalyticsEvent without a matching case here will make toString
            // fail.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return text;
    }

}
