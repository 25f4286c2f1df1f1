package v2;

import android.app.Activity;

import util.NetworkUtils;

public final class ActiveDevice {

    /** The lifetime in-app product. */
    public static String productId = "lifetime_purchase";

    /** A purchase needs the network. */
    public static boolean isConnected(Activity activity) {
        // True only when an active network is connected.
        return NetworkUtils.isNetworkAvailable(activity);
    }
}
