/*
 * Robolectric tests of the paywall, the ads and purchases. A purchase recorded through j2.d_2
 * before launch, or while the paywall is open, must hide the paywall, banner, premium button and
 * ads. Another test reads the saving badge from the paywall, and the values put into
 * FirebaseRemoteConfig.server govern how often interstitials and app-open ads show. remoteOf goes
 * from the TV list to the remote, and startWithRemoteConfig starts fresh with config values and
 * goes past the paywall.
 */
package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.AppRun.dialog;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.idle;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;
import com.beldenix.universal.tv.remote.control.roku.activities.RemoteDashboard;
import com.beldenix.universal.tv.remote.control.roku.activities.SplashScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.ConnectionManager;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    /** Opens the remote from the TV list's own button and switches to the given mode. */
    static RemoteDashboard remoteOf(Activity main) {
        // next then starts the activity that the click requested.
        main.findViewById(R.id.dashboardButton).performClick();
        return (RemoteDashboard) next(main);
    }

    @Test
    public void afterAPurchaseOfEachPlanThePaywallAndTheAdsAreGoneAndTheKeysPass() {
        // Each row holds a SKU and its billing type; the two subscriptions and the lifetime
        // product are checked in turn.
        String[][] plans = {{config.ActiveDevice.monthlySku, "subs"}, {config.ActiveDevice.yearlySku, "subs"}, {v2.ActiveDevice.productId, "inapp"}};
        for (String[] plan : plans) {
            // reset comes before the purchase is recorded, and launchAgain is used instead of
            // launch, whose own reset would clear that purchase.
            AppRun.reset();
            com.android.billingclient.api.Purchase purchase = j2.d_2.recordPurchase(plan[0], plan[1]);
            Activity splash = AppRun.launchAgain();
            idle(5000);
            // With a purchase in place, no paywall dialog follows the five-second splash.
            assertNull(dialog());
            ConnectionManager prefs = ConnectionManager.getInstance(splash);
            assertEquals(plan[1].equals("inapp"), prefs.isPurchased()); // purchased: lifetime
            assertEquals(plan[1].equals("subs"), prefs.isSubscribed());
            Activity main = next(splash);
            assertTrue(main instanceof MainActivity);
            assertTrue(purchase.h());
            assertEquals(View.GONE, main.findViewById(R.id.premiumButton).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.bannerContainer).getVisibility());
            assertTrue(prefs.isBusy() || prefs.isLocked());

            RemoteDashboard dashboard = remoteOf(main);
            assertEquals(View.GONE, dashboard.findViewById(R.id.adContainerView).getVisibility());
            dashboard.getBinding().content.buttonG.performClick();
            idle(1000);
            assertNull(dialog()); // no interstitial
            // onMoveToForeground stands for the app coming back, the moment when an app-open ad
            // would show.
            RokuRemoteTvApplication.getInstance().getAppOpenManager().onMoveToForeground();
            idle(2000);
            assertNull(dialog()); // no app-open ad
        }
    }

    @Test
    public void aPurchaseFromThePaywallClosesItAndHidesTheBannerAndPremiumButton() {
        // deviceList skips the start-up paywall, so the paywall below is the one opened by the
        // premium button.
        MainActivity main = (MainActivity) AppRun.deviceList();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerContainer).getVisibility());
        main.findViewById(R.id.premiumButton).performClick();
        idle(100);
        Dialog paywall = dialog();
        // The monthly plan is selected before continuing.
        paywall.findViewById(ViewIds.monthlyPlanLayout).performClick();
        assertEquals("Cotinue", ((TextView) paywall.findViewById(ViewIds.continueButton)).getText().toString());
        paywall.findViewById(ViewIds.continueButton).performClick();
        idle(100);
        assertTrue(paywall.isShowing()); // the store can't take a payment here

        // Recording the purchase afterwards, as a completed payment would, must close the open
        // paywall within one short idle.
        j2.d_2.recordPurchase(config.ActiveDevice.monthlySku, "subs");
        idle(100);
        assertTrue(!paywall.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.premiumButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bannerContainer).getVisibility());
    }

    @Test
    public void theSavingBadgeComparesTwelveMonthsWithAYear() {
        Activity splash = AppRun.launch();
        idle(5000);
        assertEquals("Save 58%", ((TextView) dialog().findViewById(ViewIds.saveBadge)).getText().toString());
        assertEquals("0.133/day", ((TextView) dialog().findViewById(ViewIds.monthlyPerDay)).getText().toString());
        dialog().dismiss();
        // With a non-numeric monthly price, the badge must fall back to 0% when the paywall is
        // shown again.
        ConnectionManager.getInstance(splash).setMonthlyPrice("free");
        ((SplashScreen) splash).paywallDialog.showPaywallDialog(splash, false);
        assertEquals("Save 0%", ((TextView) dialog().findViewById(ViewIds.saveBadge)).getText().toString());
    }

    /** Starts the app with the remote config server's values set, and goes to the TV list. */
    static Activity startWithRemoteConfig() {
        AppRun.reset();
        // The app reads these values when it starts; the tests below expect two for both the
        // action counter and the ad counter.
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.server = Map.of("numberOfIntersAds", "2", "setUserActionCounter", "2", "isShowAds", "true",
                "isShowBannerAds", "true", "numberOfOpenAppAds", "1", "isOpenAppAdShow", "true", "isNativeAdEnable", "true");
        // reset comes first, then launchAgain, so that the server map set between them survives
        // into the start.
        return AppRun.pastPaywall(AppRun.launchAgain());
    }

    @Test
    public void interstitialsFollowTheRemoteConfigsActionCountAndSessionLimit() {
        Activity main = startWithRemoteConfig();
        ConnectionManager prefs = ConnectionManager.getInstance(main);
        // Both counters come from the config values "setUserActionCounter" and
        // "numberOfIntersAds".
        assertEquals(2, prefs.getUserActionCounter());
        assertEquals(2, prefs.getFirebaseAdCounter());

        RemoteDashboard dashboard = remoteOf(main);
        View[] modes = {dashboard.getBinding().content.buttonG, dashboard.getBinding().content.buttonC,
                dashboard.getBinding().content.buttonF, dashboard.getBinding().content.buttonE};
        boolean[] adShown = new boolean[modes.length];
        for (int i = 0; i < modes.length; i++) {
            // Each mode click is one user action; a shown ad is dismissed so that it does not
            // cover the next click.
            modes[i].performClick();
            idle(100);
            Dialog ad = dialog();
            adShown[i] = ad != null;
            if (ad != null) {
                ad.dismiss();
                idle(100);
            }
        }
        // the skip showed the first ad; then every second action, until two were shown
        assertEquals("[false, true, false, false]", java.util.Arrays.toString(adShown));
    }

    @Test
    public void theAppOpenAdShowsOnReturnUntilItsRequestLimit() {
        Activity main = startWithRemoteConfig();
        com.beldenix.universal.tv.remote.control.roku.ads.AppOpenManager manager = RokuRemoteTvApplication.getInstance().getAppOpenManager();
        // 1.5 seconds of simulated time gives the app-open ad time to show.
        manager.onMoveToForeground();
        idle(1500);
        Dialog ad = dialog();
        assertNotNull(ad);
        ad.dismiss();
        idle(100);
        manager.onMoveToForeground(); // the one request allowed was the splash's
        idle(1500);
        assertNull(dialog());
    }
}
