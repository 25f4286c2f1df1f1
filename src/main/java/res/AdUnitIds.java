package res;

import com.beldenix.universal.tv.remote.control.roku.R;

/**
 * The ad unit ids, from the app's R.
 */
public final class AdUnitIds {
    /**
     * String resource ids, read with getString.
     */
    public static final int app_open_ad_unit_id = R.string.app_open_ad_unit_id;
    public static final int interstitial_ad_unit_id = R.string.interstitial_ad_unit_id;
    public static final int banner_ad_unit_id = R.string.banner_ad_unit_id;
}
