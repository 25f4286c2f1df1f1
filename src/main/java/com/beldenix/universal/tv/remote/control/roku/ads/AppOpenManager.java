/*
 * Shows Google Mobile Ads app open ads each time the whole app returns to the foreground, over the
 * most recently started activity. A process ON_START event schedules a show attempt one second
 * later, and a black loading dialog covers the gap when a fresh ad is cached. The attempt goes
 * through showAdIfAvailable to showAd, which either displays the cached ad or runs the dismiss
 * callback and asks loadAd for a new one. The appOpenAd, loadTime, isLoadingAd, isShowingAd and
 * loadingDialog fields are shared by these paths and by the ad SDK callbacks. The foreground path
 * and showAdIfAvailable skip everything while InterstitialAdManager.interstitialShowing is 1,
 * while the splash screen is current, or when ConnectionManager reports app open ads disabled, ads
 * removed or premium.
 */
package com.beldenix.universal.tv.remote.control.roku.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.beldenix.universal.tv.remote.control.roku.RokuRemoteTvApplication;
import com.beldenix.universal.tv.remote.control.roku.activities.SplashScreen;

import java.util.Date;

import res.AnimIds;
import res.AdUnitIds;
import res.LayoutIds;
import res.ViewIds;

import q2.InterstitialAdManager;

import app.ui.ConnectionManager;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public RokuRemoteTvApplication application;
    /**
     * Last activity seen in onActivityStarted while no ad was showing; the delayed show attempt
     * targets it.
     */
    public Activity currentActivity;
    public ConnectionManager adConfig;
    /**
     * Cached loaded ad, where null means nothing to show; it is cleared after a dismissal, after a
     * failed show, or by resetRequestCount.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * True from a load request until either load callback runs, so loadAd never has two requests
     * in flight.
     */
    public boolean isLoadingAd = false;
    /**
     * Set just before show and cleared in the dismiss or failure callback; it blocks re-entrant
     * showAd calls and freezes currentActivity.
     */
    public boolean isShowingAd = false;
    /**
     * Number of load requests since the last resetRequestCount, capped by ConnectionManager's
     * request limit; failed loads still count.
     */
    public int requestCount = 0;
    /**
     * Epoch milliseconds of the last successful load, read by wasLoadedWithin; it stays 0 until an
     * ad loads.
     */
    public long loadTime = 0L;
    /**
     * Non-null while the loading dialog is up; every dismissal path sets it back to null so a
     * later foreground return can show a new one.
     */
    public Dialog loadingDialog;
    public Handler handler;
    public Runnable delayedRunnable;

    /**
     * Registers for per-activity callbacks, which keep currentActivity current, and for process
     * lifecycle events, whose ON_START calls onMoveToForeground.
     */
    public AppOpenManager(RokuRemoteTvApplication application) {
        this.application = application;
        adConfig = ConnectionManager.getInstance(application);
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {

        // Ads are shown only when interstitialShowing is 0; showAd returns early when it is 1.
        if (InterstitialAdManager.interstitialShowing == 0) {

            // No dialog or delayed show is scheduled while the splash screen is current or when
            // ads are off for this user.
            if (!(currentActivity instanceof SplashScreen)
                    && adConfig.isAppOpenAdEnabled()
                    && !adConfig.isAdsRemoved()
                    && !adConfig.isPremium()) {
                try {
                    // The dialog appears only if a fresh ad is cached, so a return with no ad
                    // shows nothing and the delayed call just starts a load; the null check avoids
                    // stacking a second dialog.
                    if(isAdAvailable() && loadingDialog == null)
                        showLoadingDialog(currentActivity);

                    // Each foreground return creates a new Handler on the calling thread and posts
                    // the attempt 1000 ms later; a runnable posted earlier is not cancelled, only
                    // the fields are overwritten.
                    handler = new Handler();
                    delayedRunnable = new Runnable() {
                        public void run() {
                            try {
                                showAdIfAvailable(currentActivity);
                                // Resets the ad counter kept in ConnectionManager after each
                                // attempt, whether or not an ad was actually shown.
                                adConfig.setAdCounter(0);
                            } catch(Exception e) {
                                // On any failure the dialog is closed first so it cannot stay on
                                // screen, then the show is tried once more.
                                try {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }catch (IllegalArgumentException el) {
                                    el.printStackTrace();
                                }catch (Exception el) {
                                    el.printStackTrace();
                                }
                                showAdIfAvailable(currentActivity);
                            }
                        }
                    };
                    handler.postDelayed(delayedRunnable,1000);
                }catch (Exception e) {
                    // If creating or posting the delayed task fails, the dialog is cleared and the
                    // show is attempted at once instead of after the delay.
                    try {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }catch (IllegalArgumentException el) {
                        el.printStackTrace();
                    }catch (Exception el) {
                        el.printStackTrace();
                    }
                    showAdIfAvailable(currentActivity);
                }

            }

        }

    }

    /**
     * Request an ad.
     */
    public void loadAd(Context context) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable() || !adConfig.isAppOpenAdEnabled() || ConnectionManager.getInstance(context).isAdsRemoved() || ConnectionManager.getInstance(context).isPremium()) {
            return;
        } else {
            // With a limit of 3, for example, the fourth call logs "Req. counter ended." and does
            // nothing until resetRequestCount sets the count back to 0.
            if (requestCount < ConnectionManager.getInstance(context).getAdRequestLimit()) {
                Log.d("AppOpenAdManager", "new Req. gone.");
                // The flag is set before the asynchronous load starts, so calls made meanwhile
                // return early.
                isLoadingAd = true;
                requestCount++;
                AdRequest request = new AdRequest.Builder()
                        .build();
                AppOpenAd.load(
                        context, context.getResources().getString(AdUnitIds.app_open_ad_unit_id), request,
                        1,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdLoaded(AppOpenAd ad) {
                                appOpenAd = ad;
                                isLoadingAd = false;
                                // Starts the freshness window that isAdAvailable checks.
                                loadTime = (new Date()).getTime();
                                Log.d("AppOpenAdManager", "ad loaded.");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // A failed load leaves appOpenAd unchanged; a later loadAd call
                                // may retry while the count is under the limit.
                                isLoadingAd = false;
                                Log.d("AppOpenAdManager", "ad failed: " + loadAdError.getMessage());
                            }
                        });
            } else {
                Log.d("AppOpenAdManager", "Req. counter ended.");
            }
        }
    }

    /**
     * Check if ad exists and can be shown.
     */
    public final boolean isAdAvailable() {
        // An ad counts as available only if it exists and was loaded less than 4 hours ago; an
        // older cached ad is ignored, and loadAd may then replace it.
        return appOpenAd != null && wasLoadedWithin((long) (4));
    }


    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    public final boolean wasLoadedWithin(long numHours) {
        // With numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3 hours
        // earlier (10,800,000 ms) passes and one loaded 5 hours earlier (18,000,000 ms) fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Not updating while an ad is displayed keeps currentActivity on the screen the ad was
        // shown over.
        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * Run when showAd finishes the current attempt: either no ad was ready, or the ad closed or
     * failed to show.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Zeroes the request budget and drops any cached ad, so the next loadAd call requests a fresh
     * one.
     */
    public void resetRequestCount() {
        requestCount = 0;
        if (appOpenAd != null) {
            appOpenAd = null;
        }
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public final void showAdIfAvailable(Activity activity) {
        // The same gates as onMoveToForeground are checked again, because this public method can
        // also be called directly.
        if (!(activity instanceof SplashScreen)) {
            if (InterstitialAdManager.interstitialShowing == 0) {

                if (adConfig.isAppOpenAdEnabled()) {

                    if (!adConfig.isAdsRemoved() && !adConfig.isPremium()) {

                        // The callback only closes the loading dialog; showAd runs it when no ad
                        // is ready and after the ad closes or fails to show.
                        showAd(activity, new DismissCallback() {
                            @Override
                            public void onDismissed() {
                                try {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                }

            }
        }
    }

    public void showAd(Activity activity, DismissCallback dismissCallback) {

        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Log.d("AppOpenAdManager", "The app open ad is already showing.");
            return;
        }

        // If the app open ad is not available yet, invoke the callback then load the ad.
        if (InterstitialAdManager.interstitialShowing == 1) {
            return;
        } else {
            if (!adConfig.isAdsRemoved() && !adConfig.isPremium()) {
                // With no fresh ad the dialog is closed through the callback, and a load starts so
                // that an ad may be ready on the next foreground return.
                if (!isAdAvailable()) {
                    Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                    dismissCallback.onDismissed();
                    loadAd(activity);
                    return;
                }

                Log.d("AppOpenAdManager", "Will show ad.");
                // Callbacks are attached before show(); each final callback clears the ad and the
                // flag, closes the dialog, runs the caller's callback and preloads the next ad.
                appOpenAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Set the reference to null so isAdAvailable() returns false.
                                appOpenAd = null;
                                isShowingAd = false;
                                try {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.d("AppOpenAdManager", "ad dismissed.");
                                dismissCallback.onDismissed();
                                loadAd(activity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show is handled like a dismissal, so neither the flag
                                // nor the dialog is left set.
                                appOpenAd = null;
                                isShowingAd = false;
                                try {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.d("AppOpenAdManager", "ad failed to show: " + adError.getMessage());
                                dismissCallback.onDismissed();
                                loadAd(activity);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("AppOpenAdManager", "ad showed on full screen.");
                            }
                        });

                    // The flag is set before show, so a second foreground event during display
                    // returns early in showAd.
                    isShowingAd = true;
                    appOpenAd.show(activity);

            }
        }
    }

    /**
     * Builds a full-screen black dialog with a rotating image that the user cannot cancel; it
     * stays until one of the dismissal paths above closes it.
     */
    public final void showLoadingDialog(Activity activity) {
        //showing a progress dialog before showing ad

        loadingDialog = new Dialog(activity);
        // Window styling failures are swallowed so the dialog still shows with default styling.
        try {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        } catch (Exception e) {
        }

        // The title feature is removed before setContentView, because Android requires window
        // features to be requested before content is set.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(LayoutIds.dialog_ad_loading);
        try {
            loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
        }

        ImageView progress = loadingDialog.findViewById(ViewIds.loading_image);
        // Start the animation
        Animation rotation = AnimationUtils.loadAnimation(activity, AnimIds.rotate);
        progress.startAnimation(rotation);

        // Back presses and outside touches cannot close it, so only the dismissal code paths do.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();
    }

}
