/*
 * Holds layout resource ids from the generated R class as int constants for inflating views
 * elsewhere.
 */
package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * Layout ids, from the app's R.
 */
public final class LayoutIds {
    public static final int dialog_ad_loading = R.layout.dialog_ad_loading;
    public static final int dialog_feedback = R.layout.dialog_feedback;
    public static final int dialog_pairing = R.layout.dialog_pairing;
    public static final int item_app = R.layout.item_app;
    public static final int item_device = R.layout.item_device;
    public static final int item_saved_device = R.layout.item_saved_device;
    public static final int paywall_dialog = R.layout.paywall_dialog;
    /**
     * This field and the next drop the resources' layout suffix and use camel case, so the layout
     * files go by the names on the right.
     */
    public static final int exitDialog = R.layout.exit_dialog_layout;
    public static final int rateDialog = R.layout.rate_dialog_layout;
}
