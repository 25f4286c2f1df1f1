/*
 * Launch screen that decides how long to wait and where to go next. onCreate picks the delay,
 * starts a remote-config fetch when online and may ask for an in-app review; onResume checks for
 * an app update and posts openNextScreen after that delay, while onStop cancels it. Billing
 * callbacks record purchase state in the shared ConnectionManager preferences, and once both
 * readiness flags are set, initializeAds resets the ad managers, gathers ad consent if needed and
 * loads interstitial and app-open ads. openNextScreen then either shows the paywall or opens
 * MainActivity.
 */
package com.beldenix.universal.tv.remote.control.roku.activities;

import com.google.android.gms.tasks.Task;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.android.billingclient.api.SkuDetails;
import com.beldenix.universal.tv.remote.control.roku.RokuRemoteTvApplication;
import com.beldenix.universal.tv.remote.control.roku.ads.AppOpenManager;


import q2.InterstitialAdManager;
import ads.GoogleMobileAdsConsentManager;

import app.paywall.BillingManager;
import app.paywall.PaywallDialog;
import app.paywall.PurchaseManager;

import app.ui.ImmersiveMode;
import app.ui.ConnectionManager;
import util.NetworkUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import com.google.android.ump.FormError;

import databinding.ActivitySplashBinding;

import kotlin.jvm.functions.Function1;

import androidx.appcompat.app.AppCompatActivity;

public final class SplashScreen extends AppCompatActivity implements BillingManager.PurchaseListener, PurchaseManager.PurchaseCallback {
    public ActivitySplashBinding binding;
    public PaywallDialog paywallDialog;
    public GoogleMobileAdsConsentManager consentManager;
    public Handler handler;
    public Runnable runnable;
    /**
     * Holds the purchase and subscription flags and the remote-config ad settings that this screen
     * reads and writes.
     */
    public ConnectionManager preferences;
    public PurchaseManager subscriptionManager;
    public BillingManager billingManager;
    /**
     * Set by onPurchaseUnavailable; together with isTaskReady from onNoPurchase it gates
     * initializeAds, which is called by whichever of the two callbacks arrives second.
     */
    public boolean isMainReady;
    public boolean isTaskReady;
    public RokuRemoteTvApplication application;
    /**
     * Wait before openNextScreen runs: 4000 ms by default, cut to 2500 ms in onCreate when offline
     * or when the user has purchased or subscribed.
     */
    public long delayMillis = 4000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySplashBinding inflated = ActivitySplashBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        setContentView(inflated != null ? inflated.getRoot() : null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        this.preferences = ConnectionManager.getInstance(this);
        this.paywallDialog = new PaywallDialog(this);
        this.billingManager = new BillingManager(this, this);
        this.subscriptionManager = new PurchaseManager(this, this);
        // Created on the main thread in onCreate, so the posted runnable runs on the UI thread.
        this.handler = new Handler();
        this.runnable = new Runnable() {
            public final void run() {
                SplashScreen.this.openNextScreen();
            }
        };
        // Remote config is fetched only when online; offline, the shorter delay applies and the
        // preferences keep their earlier values.
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchRemoteConfig();
        } else {
            this.delayMillis = 2500;
        }
        ConnectionManager prefs = this.preferences;
        // Example: online, not purchased and not subscribed keeps 4000 ms; purchased or subscribed
        // gives 2500 ms either way. A null preferences object leaves the delay unchanged.
        if (prefs == null || !prefs.isPurchased()) {
            ConnectionManager prefs2 = this.preferences;
            if (prefs2 != null && prefs2.isSubscribed()) {
                this.delayMillis = 2500;
            }
        } else {
            this.delayMillis = 2500;
        }
        if (this.preferences != null && this.preferences.shouldRequestReview()) {
            requestReview();
        }
    }

    /**
     * Requests a review flow and launches it only after that request succeeds; the outcome of the
     * launch is ignored.
     */
    public final void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task requestTask = manager.requestReviewFlow();
        requestTask.addOnCompleteListener(task -> onReviewFlowRequested(manager, this, task));
    }

    public static final void onReviewFlowRequested(ReviewManager manager, SplashScreen splashScreen, Task task) {
        if (task.isSuccessful()) {
            Object result = task.getResult();
            // The successful result is the ReviewInfo that the launch call needs; a failed request
            // shows nothing.
            Task launchTask = manager.launchReviewFlow(splashScreen, (ReviewInfo) result);
            launchTask.addOnCompleteListener(finished -> onReviewFlowFinished(finished));
        }
    }

    public static final void onReviewFlowFinished(Task task) {
    }

    // Shows the paywall to users without a purchase or subscription, otherwise opens the main screen.
    public final void openNextScreen() {
        // With a null preferences object the paywall is skipped and MainActivity opens.
        ConnectionManager prefs = this.preferences;
        if (prefs != null && !prefs.isPurchased()) {
            ConnectionManager prefs2 = this.preferences;
            if (prefs2 != null && !prefs2.isSubscribed()) {
                paywallDialog.showPaywallDialog(this, true);
                return;
            }
        }
        ConnectionManager prefs3 = this.preferences;
        if (prefs3 != null) {
            // Marks the splash as done before leaving; finish() then ends this screen so Back does
            // not return to it.
            prefs3.setSplashCompleted(true);
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Passes a coming_splash flag to MainActivity and suppresses the transition animation.
        intent.putExtra("coming_splash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public final void fetchRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of zero makes each launch fetch fresh values instead of reusing
        // cached ones.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build();
        remoteConfig.setConfigSettings(settings);
        // The timer does not wait for this task, so openNextScreen can run before or after the
        // values are stored.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigFetched(this, remoteConfig, task));
    }

    public static final void onRemoteConfigFetched(SplashScreen splashScreen, FirebaseRemoteConfig remoteConfig, Task task) {
        // On failure nothing is written, so every ad setting keeps its stored value.
        if (task.isSuccessful()) {
            ConnectionManager prefs = splashScreen.preferences;
            if (prefs != null) {
                prefs.setNumberOfIntersAds((int) remoteConfig.getLong("numberOfIntersAds"));
                prefs.setShowAds(remoteConfig.getBoolean("isShowAds"));
                prefs.setUserActionCounter((int) remoteConfig.getLong("setUserActionCounter"));
                prefs.setShowBannerAds(remoteConfig.getBoolean("isShowBannerAds"));
                prefs.setNumberOfOpenAppAds((int) remoteConfig.getLong("numberOfOpenAppAds"));
                prefs.setOpenAppAdShow(remoteConfig.getBoolean("isOpenAppAdShow"));
                prefs.setNativeAdEnable(remoteConfig.getBoolean("isNativeAdEnable"));
            }
        }
    }

    public static final void onConsentGathered(SplashScreen splashScreen, FormError formError) {
        if (formError != null) {
            Log.w("ConsentLog", formError.getErrorCode() + ": " + formError.getMessage());
        }
        // Ads load only if consent now permits them; a form error is only logged and does not skip
        // this check.
        if (splashScreen.consentManager.canRequestAds()) {
            splashScreen.loadAds();
        }
        if (splashScreen.consentManager.isPrivacyOptionsRequired()) {
            splashScreen.invalidateOptionsMenu();
        }
    }

    /**
     * Loads an interstitial when isShowAds is set and an app-open ad when isOpenAppAdShow is set,
     * both read from the preferences. Both callers run after initializeAds has assigned
     * application.
     */
    public final void loadAds() {
        if (this.preferences.isShowAds()) {
            InterstitialAdManager.getInstance().loadAd(this, loaded -> onAdLoaded(loaded));
        }
        if (this.preferences.isOpenAppAdShow()) {
            if (this.application != null) {
                AppOpenManager appOpenManager = this.application.getAppOpenManager();
                if (appOpenManager != null) {
                    appOpenManager.loadAd(this);
                }
            }
        }
    }

    public static final void onAdLoaded(boolean loaded) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the update check and a full-length timer start again when the
        // screen returns to the foreground.
        checkForUpdate();
        startTimer();
        ImmersiveMode.INSTANCE.applyImmersiveMode(this);
    }

    @Override
    public void onStop() {
        // Cancelling on stop keeps openNextScreen from running while the screen is hidden; the
        // next onResume posts it again with the full delay.
        cancelTimer();
        super.onStop();
    }

    public final void initializeAds() {
        // Resets the app-open request count and the interstitial manager before anything loads, so
        // both start over for this launch.
        RokuRemoteTvApplication app = RokuRemoteTvApplication.Companion.getInstance();
        this.application = app;
        if (app != null) {
            AppOpenManager appOpenManager = app.getAppOpenManager();
            if (appOpenManager != null) {
                appOpenManager.resetRequestCount();
            }
        }
        InterstitialAdManager.getInstance().reset();
        ConnectionManager prefs = this.preferences;
        prefs.setActionCount(5);
        this.consentManager = GoogleMobileAdsConsentManager.Companion.getInstance(this);
        // If consent already allows requests, ads load at once; otherwise consent is gathered and
        // onConsentGathered decides.
        if (this.consentManager.canRequestAds()) {
            loadAds();
            return;
        }
        this.consentManager.gatherConsent(this, formError -> onConsentGathered(this, formError));
    }

    public final void checkForUpdate() {
        AppUpdateManager updateManager = AppUpdateManagerFactory.create(this);
        Task infoTask = updateManager.getAppUpdateInfo();
        // On success, UpdateResultHandler may start the update flow, and the same AppUpdateInfo
        // also reaches NoOpUpdateListener because addOnSuccessListener returns the same task. A
        // failure posts onDelayElapsed after 700 ms.
        Function1 onUpdateInfo = new UpdateResultHandler(updateManager, this);
        Task resultTask = infoTask.addOnSuccessListener(o -> dispatchSuccess(onUpdateInfo, o)).addOnFailureListener(e -> onUpdateFailure(e));
        Function1 onResult = NoOpUpdateListener.instance;
        resultTask.addOnSuccessListener(o -> dispatchUpdateResult(onResult, o));
    }

    /**
     * Adapts a Kotlin function to a task listener; its Unit result is discarded.
     */
    public static final void dispatchSuccess(Function1 function, Object obj) {
        function.invoke(obj);
    }

    public static final void onUpdateFailure(Exception exc) {
        Looper myLooper = Looper.myLooper();
        new Handler(myLooper).postDelayed(() -> onDelayElapsed(), 700);
    }

    public static final void onDelayElapsed() {
    }

    public static final void dispatchUpdateResult(Function1 function, Object obj) {
        function.invoke(obj);
    }

    public final void startTimer() {
        Handler timerHandler = this.handler;
        Runnable timerRunnable = this.runnable;
        // Posts the runnable once with the delay chosen in onCreate, replacing a pending post (a
        // pause without a stop keeps it). A later change to delayMillis only affects the next post.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, this.delayMillis);
    }

    public final void cancelTimer() {
        Handler timerHandler = this.handler;
        Runnable timerRunnable = this.runnable;
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onMonthlyDetails(SkuDetails skuDetails) {
        // Stores the value skuDetails.a() returns under the monthly entry; nothing is stored when
        // preferences is null.
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setMonthlyDetails(skuDetails.a());
        }
    }

    @Override
    public void onYearlyDetails(SkuDetails skuDetails) {
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setYearlyDetails(skuDetails.a());
        }
    }

    @Override
    public void onLifetimeSkuLoaded(SkuDetails skuDetails) {
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setLifetimeDetails(skuDetails.a());
        }
    }

    @Override
    public void onPurchaseSucceeded() {
        // Records a completed purchase; unlike onNoPurchase and onPurchaseUnavailable it sets no
        // readiness flag, so it never starts initializeAds.
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setPurchased(true);
        }
    }

    @Override
    public void onNoPurchase() {
        // isTaskReady is set before isMainReady is checked, so whichever callback comes second
        // sees both flags and starts ad setup.
        this.isTaskReady = true;
        if (this.isMainReady) {
            initializeAds();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        // Records an active subscription, which openNextScreen later reads to skip the paywall.
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setSubscribed(true);
        }
    }

    @Override
    public void onPurchaseUnavailable() {
        ConnectionManager prefs = this.preferences;
        if (prefs != null) {
            prefs.setPurchased(false);
        }
        // Also clears the lifetime flag, because the billing check found no lifetime purchase.
        this.isMainReady = true;
        // Mirrors onNoPurchase with the other flag, so ad setup starts here when onNoPurchase has
        // already arrived.
        if (this.isTaskReady) {
            initializeAds();
        }
    }
}
