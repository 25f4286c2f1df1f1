package com.beldenix.universal.tv.remote.control.roku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a launcher would and prints each screen that shows, with its texts. It asserts
 * nothing: run it with the README's start command. Its helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * The ad manager kept by the last reset, so the next reset can detach it once the application
     * has changed.
     */
    static Object appOpenManager;

    /** Forgets what an earlier run in this process left in the app's and the stand-ins' statics. */
    public static void reset() {
        // The process lifecycle outlives each test's Application, as no real process does: only this
        // one's ad manager may watch it, and not from a foregrounding that came before any screen.
        com.beldenix.universal.tv.remote.control.roku.ads.AppOpenManager manager = RokuRemoteTvApplication.getInstance().getAppOpenManager();
        // The observer of an earlier application's manager is removed; the current manager's
        // observer stays.
        if (appOpenManager != null && appOpenManager != manager) {
            androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().removeObserver((androidx.lifecycle.LifecycleObserver) appOpenManager);
        }
        appOpenManager = manager;
        // Drops a delayed run left pending, so it cannot fire during this run.
        if (manager.handler != null) {
            manager.handler.removeCallbacks(manager.delayedRunnable);
        }
        // The discovery manager is rebuilt, and the new instance's listeners are cleared, so
        // listeners from an earlier run do not receive this run's TVs.
        com.connectsdk.discovery.DiscoveryManager.destroy();
        com.connectsdk.discovery.DiscoveryManager.getInstance().listeners.clear();
        // Preferences are dropped and rebuilt on this run's application.
        app.ui.ConnectionManager.preferences = null;
        app.ui.ConnectionManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        db.DeviceDatabase.instance = null;
        q2.InterstitialAdManager.instance = null;
        q2.InterstitialAdManager.interstitialShowing = 0;
        j2.d_2.purchases.clear();
        j2.d_2.connected.clear();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.instance = null;
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.server = null;
        com.google.android.ump.UserMessagingPlatform.consentInformation = null;
        connection.ActiveDevice.currentDevice.setValue(null);
        app.paywall.BillingStateHolder.INSTANCE.setState(app.paywall.AnalyticsEvent.NONE);
    }

    /** Starts the process's lifecycle and the manifest's launcher activity. */
    public static Activity launch() {
        // reset runs first so statics from an earlier launch do not carry over. launchAgain skips
        // it.
        reset();
        return launchAgain();
    }

    /** Starts the launcher activity without forgetting anything first. */
    public static Activity launchAgain() {
        // The startup provider runs the androidx initializers before the activity is built.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.beldenix.universal.tv.remote.control.roku.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.beldenix.universal.tv.remote.control.roku");
        // The launcher activity is read from the manifest, not named here.
        String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name;
        return start(launcher.setClassName("com.beldenix.universal.tv.remote.control.roku", name));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume and makes it visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, as it would pass. */
    public static void idle(long millis) {
        // Advances the looper's clock, so posted delays run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, in real time, until the condition holds or five seconds pass. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) {
        // Waits in real time because the TVs answer from other threads. The looper runs between
        // checks so the results they post are handled.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Closes the interstitial ad if one shows. */
    public static void closeAd() {
        Dialog ad = dialog();
        // A dialog with the skip button is the paywall, not an ad, and is left open.
        if (ad != null && ad.findViewById(res.ViewIds.skipButton) == null) {
            ad.dismiss();
            idle(100);
        }
    }

    /** Launches the app and goes past the splash and the paywall's skip to the TV list. */
    public static Activity deviceList() {
        return pastPaywall(launch());
    }

    /** Waits out the splash, skips the paywall and closes the ad the skip shows. */
    public static Activity pastPaywall(Activity splash) {
        // 5000 ms of looper time lets the splash move on.
        idle(5000);
        // Throws if no paywall dialog is showing after the splash.
        dialog().findViewById(res.ViewIds.skipButton).performClick();
        idle(100);
        closeAd();
        return next(splash);
    }

    /** Points TV discovery at the given TV stand-ins, searching every 300 ms. */
    public static void search(tv.TvStandIn... tvs) {
        List<String> targets = new ArrayList<>();
        for (tv.TvStandIn tv : tvs) {
            targets.add("127.0.0.1:" + tv.ssdpPort());
        }
        // With no TVs, a single localhost target on port 9 is used, so the property is never
        // empty.
        System.setProperty("connectsdk.ssdp.targets", targets.isEmpty() ? "127.0.0.1:9" : String.join(",", targets));
        System.setProperty("connectsdk.ssdp.interval", "300");
    }

    /** Goes from the app's start through the TV list to the remote of the one TV found. */
    public static Activity dashboard() {
        Activity main = deviceList();
        RecyclerView list = main.findViewById(R.id.deviceList);
        // Expects exactly one TV in the list. With none, the wait times out and getChildAt gives
        // null.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The click either shows an ad or starts the next activity at once.
        waitFor(() -> dialog() != null || shadowOf(main).peekNextStartedActivity() != null);
        closeAd();
        Activity dashboard = next(main);
        dialog().findViewById(R.id.continueButton).performClick(); // the "connected" dialog
        idle(100);
        return dashboard;
    }

    /** The activity the given one started last, started in turn; null if none. */
    public static Activity next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component is not started and gives null.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getContentDescription() != null) {
            // Content descriptions are bracketed so they stand apart from shown text.
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The dialog on top of the screen, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing; a dismissed one gives null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
    }

    @Test
    public void run() {
        Activity splash = launch();
        print(splash);
        idle(5000);
        Activity next = next(splash);
        print(next != null ? next : splash);
        Dialog paywall = dialog();
        // The paywall is skipped only when the splash started nothing. A different dialog that
        // then shows is printed and dismissed.
        if (next == null && paywall != null) {
            paywall.findViewById(res.ViewIds.skipButton).performClick();
            idle(100);
            Dialog ad = dialog();
            if (ad != null && ad != paywall) {
                System.out.println("   dialog: " + texts(ad.getWindow().getDecorView()));
                ad.dismiss();
                idle(100);
            }
            next = next(splash);
        }
        // Follows each activity the previous one started, until one starts none.
        while (next != null) {
            long end = System.currentTimeMillis() + 2000; // the TVs' answers come in real time
            waitFor(() -> System.currentTimeMillis() > end);
            // 11000 ms of looper time lets delayed work on the screen run before it is printed.
            idle(11000);
            print(next);
            next = next(next);
        }
    }
}
