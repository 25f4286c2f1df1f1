package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.AppRun.closeAd;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.dashboard;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.dialog;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.idle;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.search;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;
import com.beldenix.universal.tv.remote.control.roku.activities.RemoteDashboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.ui.ConnectionManager;
import res.ViewIds;
import tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    TvStandIn tv;

    @Before
    public void startTv() throws Exception {
        // The map gives the TV's apps by id, so the apps screen below shows exactly two rows.
        tv = new TvStandIn("Living Room", "Roku Express", "3930X", Map.of("12", "Netflix", "837", "YouTube")).start(0, 0);
        search(tv);
    }

    @After
    public void stopTv() {
        tv.stop();
        // Puts the SSDP targets back and clears the interval, so settings made during a test do
        // not carry into the next one.
        System.setProperty("connectsdk.ssdp.targets", "127.0.0.1:1900");
        System.clearProperty("connectsdk.ssdp.interval");
    }

    /**
     * Clicks each given view in turn, in the order given.
     */
    void press(Activity dashboard, int... keys) {
        for (int key : keys) {
            dashboard.findViewById(key).performClick();
        }
    }

    @Test
    public void unpaidKeysShowThePaywallAndAfterAPurchaseReachTheTv() {
        Activity dashboard = dashboard();
        press(dashboard, R.id.homeButton);
        Dialog paywall = dialog();
        assertNotNull(paywall.findViewById(ViewIds.skipButton));
        paywall.dismiss();
        // This waitFor serves only as a pause: the log must still be empty after it, showing the
        // unpaid key never reached the TV.
        waitFor(() -> false == tv.received.isEmpty());
        assertTrue(tv.received.isEmpty());

        // Records a monthly subscription purchase; the next line waits until ConnectionManager
        // sees it before keys are pressed again.
        j2.d_2.recordPurchase(config.ActiveDevice.monthlySku, "subs");
        assertTrue(waitFor(() -> ConnectionManager.getInstance(dashboard).isSubscribed()));
        press(dashboard, R.id.homeButton, R.id.upButton, R.id.okButton, R.id.volumeUpButton, R.id.powerButton);
        assertTrue(waitFor(() -> tv.received.size() == 5));
        // OK is sent as Select and the power button as PowerOff.
        assertEquals(List.of("keypress/Home", "keypress/Up", "keypress/Select", "keypress/VolumeUp", "keypress/PowerOff"), tv.received);
    }

    @Test
    public void withNoConnectedTvAKeyGoesBackToTheTvList() {
        // The dashboard is opened from the device list with no TV connected, unlike the tests that
        // use dashboard().
        Activity main = AppRun.deviceList();
        main.findViewById(R.id.dashboardButton).performClick();
        Activity dashboard = AppRun.next(main);
        press(dashboard, R.id.upButton);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Both flags together: MainActivity starts in a new task that replaces the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("No device connected. Please discover your Roku device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppsScreenListsTheTvsAppsAndATapLaunchesOne() {
        RemoteDashboard dashboard = (RemoteDashboard) dashboard();
        // This button opens the apps screen; closeAd dismisses the ad it shows first.
        dashboard.getBinding().content.buttonG.performClick();
        closeAd();
        RecyclerView apps = dashboard.findViewById(R.id.appsList);
        assertTrue(waitFor(() -> apps.getChildCount() == 2));
        TextView first = apps.getChildAt(0).findViewById(R.id.app_name);
        apps.getChildAt(0).performClick();
        assertTrue(waitFor(() -> tv.received.size() == 1));
        // The row order is not fixed, so the expected launch id is chosen by the first row's name:
        // Netflix gives 12, the other app 837.
        assertEquals("launch/" + (first.getText().toString().equals("Netflix") ? "12" : "837"), tv.received.get(0));
    }

    @Test
    public void recentRemotesListTheSavedTvAndATapReopensTheRemote() throws InterruptedException {
        RemoteDashboard dashboard = (RemoteDashboard) dashboard();
        // Gives pending work a second before recent remotes are opened.
        idle(1000);
        dashboard.getBinding().recentRemotesButton.performClick();
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.remotesList) != null
                && ((RecyclerView) dashboard.findViewById(R.id.remotesList)).getChildCount() == 1));
        RecyclerView remotes = dashboard.findViewById(R.id.remotesList);
        assertEquals("Living Room", ((TextView) remotes.getChildAt(0).findViewById(R.id.saved_device_name)).getText().toString());
        remotes.getChildAt(0).performClick();
        idle(100);
        assertNotNull(dashboard.findViewById(R.id.homeButton));

        // left before the saved remotes are read: the late read is dropped
        List<Runnable> reads = new ArrayList<>();
        // Captures the AsyncTask work instead of running it, so the read of saved remotes can be
        // run after the screen is left.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        dashboard.getBinding().recentRemotesButton.performClick();
        idle(100);
        dashboard.findViewById(R.id.settingsButton).performClick();
        idle(100);
        // Runs the captured reads only after settings has been opened; the settings row still
        // showing afterwards means the late result was dropped.
        Thread reader = new Thread(() -> reads.forEach(Runnable::run));
        reader.start();
        reader.join();
        idle(100);
        assertNotNull(dashboard.findViewById(R.id.toggleRow));
    }

    /**
     * Clicks the view, lets the main looper run, then returns the activity that the click started.
     */
    Intent opened(Activity activity, int item) {
        activity.findViewById(item).performClick();
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemOpensWhatTheCodeOpens() {
        RemoteDashboard dashboard = (RemoteDashboard) dashboard();
        assertEquals("Living Room", dashboard.getBinding().deviceName.getText().toString());
        assertEquals("https://apps-policy.example/privacy_policy.html", opened(dashboard, R.id.privacyButton).getDataString());
        assertEquals("market://search?q=pub:TV Remote Apps", opened(dashboard, R.id.moreAppsButton).getDataString());
        assertEquals(Intent.ACTION_CHOOSER, opened(dashboard, R.id.shareButton).getAction());

        dashboard.findViewById(R.id.rateButton).performClick();
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(5);
        // Five stars lead to the store page of the app's own package.
        assertEquals("market://details?id=" + dashboard.getPackageName(), opened(dialog(), R.id.rateSubmitButton, dashboard).getDataString());
        dashboard.findViewById(R.id.rateButton).performClick();
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(3);
        dialog().findViewById(R.id.rateSubmitButton).performClick();
        assertNotNull(dialog().findViewById(R.id.feedbackET)); // fewer than 4 stars: feedback
        dialog().dismiss();
        dashboard.findViewById(R.id.feedbackButton).performClick();
        assertNotNull(dialog().findViewById(R.id.feedbackET));
        dialog().dismiss();
        // The upgrade text opens the same paywall as an unpaid key.
        dashboard.findViewById(R.id.upgradeText).performClick();
        assertNotNull(dialog().findViewById(ViewIds.skipButton));
        dialog().dismiss();

        dashboard.findViewById(R.id.settingsButton).performClick();
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.toggleRow) != null));
        // Clicking the row switches vibration on in ConnectionManager.
        dashboard.findViewById(R.id.toggleRow).performClick();
        assertTrue(ConnectionManager.getInstance(dashboard).isVibrationOn());

        dashboard.findViewById(R.id.exitButton).performClick();
        // Quitting from the exit dialog finishes the dashboard.
        dialog().findViewById(R.id.quitButton).performClick();
        assertTrue(dashboard.isFinishing());
    }

    /**
     * The same check as the other opened, for a button in a dialog whose click starts an activity
     * from the given activity.
     */
    Intent opened(Dialog dialog, int button, Activity activity) {
        dialog.findViewById(button).performClick();
        idle(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withVibrationOnAKeyVibrates() {
        Activity dashboard = dashboard();
        ConnectionManager.getInstance(dashboard).setVibrationOn(true);
        press(dashboard, R.id.downButton);
        Vibrator vibrator = (Vibrator) dashboard.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on, each key press vibrates for 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }
}
