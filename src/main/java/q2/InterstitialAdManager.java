package q2;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import app.ui.ConnectionManager;
import res.AdUnitIds;

/**
 * The interstitial ad shown between user actions: one ad is kept loaded, and each action counts
 * towards the next showing. Every call ends in its callback, with true only when an ad was shown.
 */
public final class InterstitialAdManager {

    /** 1 while an interstitial is on screen, else 0. */
    public static int interstitialShowing = 0;
    /**
     * Created on the first getInstance. Setting it to null makes the next call start over.
     */
    public static InterstitialAdManager instance;

    public InterstitialAd interstitialAd;
    /**
     * True while a request is in flight, so a second loadAd does not send another.
     */
    public boolean isLoading;
    /** Interstitials shown since the last reset. */
    public int shownCount;

    public interface Callback {
        void onResult(boolean adShown);
    }

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void reset() {
        shownCount = 0;
    }

    public void loadAd(Activity activity, Callback callback) {
        ConnectionManager prefs = ConnectionManager.getInstance(activity);
        // No request is made when an ad is held, a load is running, or ads are off for this user.
        // The callback then reports only whether an ad is held, so a caller arriving during a load
        // gets false at once.
        if (interstitialAd != null || isLoading || !prefs.isShowAds() || prefs.isPurchased() || prefs.isSubscribed()) {
            callback.onResult(interstitialAd != null);
            return;
        }
        isLoading = true;
        InterstitialAd.load(activity, activity.getString(AdUnitIds.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAd.LoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        isLoading = false;
                        interstitialAd = ad;
                        callback.onResult(true);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        isLoading = false;
                        callback.onResult(false);
                    }
                });
    }

    /**
     * Counts one user action and shows the loaded interstitial once the count reaches the
     * configured number of actions, while fewer than the configured number of interstitials
     * have been shown.
     */
    public void showOnAction(Activity activity, Callback callback) {
        ConnectionManager prefs = ConnectionManager.getInstance(activity);
        // The count is stored and raised before any check, so actions also count while no ad is
        // loaded or ads are off.
        int count = prefs.getActionCount() + 1;
        prefs.setActionCount(count);
        InterstitialAd ad = interstitialAd;
        // E.g. with a user action counter of 3, actions one and two return false and action three
        // shows a loaded ad. The count is never lowered here, so later actions qualify too, until
        // shownCount reaches the ad counter.
        if (ad == null || !prefs.isShowAds() || prefs.isPurchased() || prefs.isSubscribed()
                || count < prefs.getUserActionCounter() || shownCount >= prefs.getFirebaseAdCounter()) {
            if (ad == null) {
                // Only a missing ad starts a load here, and its result is dropped.
                loadAd(activity, loaded -> { });
            }
            callback.onResult(false);
            return;
        }
        // The field is cleared before showing so the same ad is never shown twice and a new load
        // can fill it.
        interstitialAd = null;
        shownCount++;
        interstitialShowing = 1;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialShowing = 0;
                // The next ad is requested only after a dismissal. A failed show starts no load;
                // the next action does.
                loadAd(activity, loaded -> { });
                callback.onResult(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                interstitialShowing = 0;
                callback.onResult(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });
        ad.show(activity);
    }
}
