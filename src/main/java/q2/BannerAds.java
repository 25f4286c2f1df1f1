/*
 * Builds a fresh frame inside the container, lets BannerAdLoader fill or hide it, and gives the
 * container the frame's resulting visibility.
 */
package q2;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The dashboard's banner, loaded into its container.
 */
public final class BannerAds {
    public final Activity activity;

    public BannerAds(Activity activity) {
        this.activity = activity;
    }

    public void load(LinearLayout container) {
        if (container == null) {
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        // Clearing first leaves one frame when load runs again.
        container.removeAllViews();
        container.addView(frame);
        new BannerAdLoader().load(activity, frame, false);
        container.setVisibility(frame.getVisibility());
    }
}
