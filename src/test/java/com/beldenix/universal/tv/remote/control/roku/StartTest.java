/*
 * Checks how the app starts, under Robolectric. An unpaid launch opens the splash screen with the
 * navigation bar hidden and shows the paywall once, even after a pause and resume. Skipping the
 * paywall then passes through an interstitial to MainActivity. The second test hands a fake update
 * manager's info to UpdateResultHandler and expects the immediate update flow.
 */
package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.AppRun.dialog;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.idle;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;
import com.beldenix.universal.tv.remote.control.roku.activities.SplashScreen;
import com.beldenix.universal.tv.remote.control.roku.activities.UpdateResultHandler;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void unpaidStartShowsThePaywallAndItsSkipOpensTheDeviceList() {
        Activity splash = launch();
        assertTrue(splash instanceof SplashScreen);
        int ui = splash.getWindow().getDecorView().getSystemUiVisibility();
        // Masks the flags so that only the hide-navigation bit is compared.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // paused without a stop (a review flow over it) and resumed: the paywall shows once
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        // Runs the splash screen's delayed work, so the paywall has had time to show.
        idle(5000);
        // No activity starts while the paywall is up.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Exactly one dialog, though onResume ran a second time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog paywall = dialog();
        assertNotNull(paywall);
        assertEquals("$3.99/month", ((TextView) paywall.findViewById(ViewIds.monthlyPriceText)).getText().toString());

        paywall.findViewById(ViewIds.skipButton).performClick();
        idle(100);
        dialog().dismiss(); // the interstitial the skip shows
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is told it was opened from the splash screen.
        assertTrue(next.getBooleanExtra("coming_splash", false));
    }

    @Test
    public void anAvailableUpdateStartsTheImmediateFlow() {
        Activity splash = launch();
        FakeAppUpdateManager updates = new FakeAppUpdateManager(splash);
        // Offers an update with version code 2 that allows the immediate type.
        updates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // The handler is given the fake's update info directly, without waiting on the manager's
        // task.
        new UpdateResultHandler(updates, (SplashScreen) splash).invoke(updates.getAppUpdateInfo().getResult());
        assertTrue(updates.isImmediateFlowVisible());
    }
}
