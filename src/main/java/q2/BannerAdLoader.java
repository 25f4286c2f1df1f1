package q2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;
import app.ui.ConnectionManager;
import res.AdUnitIds;

/**
 * Puts a banner ad into a frame, or hides the frame when banners are off or the user is premium.
 */
public final class BannerAdLoader {

    public void load(Activity activity, FrameLayout frame, boolean collapsible) {
        if (frame == null) {
            return;
        }
        ConnectionManager prefs = ConnectionManager.getInstance(activity);
        // The frame is hidden and no ad view is made when banners are off or the user has bought
        // or subscribed.
        if (!prefs.isBannerAdShow() || prefs.isPurchased() || prefs.isSubscribed()) {
            frame.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(AdUnitIds.banner_ad_unit_id));
        // Earlier views are removed so that repeated loads leave one banner in the frame.
        frame.removeAllViews();
        frame.addView(adView);
        frame.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
