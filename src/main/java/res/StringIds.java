/*
 * Exposes string resource ids from R as int constants.
 */
package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * String ids, from the app's R.
 */
public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int feedback_email = R.string.feedback_email;
    /**
     * The same resource as app_name, under a second name.
     */
    public static final int appName = R.string.app_name;
    public static final int developerName = R.string.developer_name;
}
