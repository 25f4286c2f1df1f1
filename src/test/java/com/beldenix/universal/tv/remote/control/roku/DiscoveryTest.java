/*
 * Robolectric tests of the TV list. Each test starts TvStandIn servers through tv(), points
 * discovery at them with AppRun.search and launches the app to the list, then checks the rows, the
 * empty panel, repeated answers, disappearance and the capability filter. The tvs field holds
 * every started TV, and stopTvs stops them after each test and sets the discovery system
 * properties back, because those properties are JVM-wide. The tap test follows a connection
 * through the ad, the dashboard intent, the active device and the saved-device database.
 */
package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.AppRun.closeAd;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.deviceList;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.idle;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.search;
import static com.beldenix.universal.tv.remote.control.roku.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.beldenix.universal.tv.remote.control.roku.activities.MainActivity;
import com.beldenix.universal.tv.remote.control.roku.activities.RemoteDashboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

import db.DeviceDatabase;
import db.SavedDevice;
import tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    final List<TvStandIn> tvs = new ArrayList<>();

    /**
     * Each TV gets the given name with the same model and app entry, and is recorded so that
     * stopTvs can stop it even when a test fails.
     */
    TvStandIn tv(String name) throws Exception {
        TvStandIn tv = new TvStandIn(name, "Roku Express", "3930X", Map.of("12", "Netflix")).start(0, 0);
        tvs.add(tv);
        return tv;
    }

    @After
    public void stopTvs() {
        tvs.forEach(TvStandIn::stop);
        // The targets and interval set by search are put back so that later tests do not search
        // the ports of stopped TVs.
        System.setProperty("connectsdk.ssdp.targets", "127.0.0.1:1900");
        System.clearProperty("connectsdk.ssdp.interval");
    }

    @Test
    public void listsTheTvsFoundAndATapConnectsSavesAndOpensTheRemote() throws Exception {
        search(tv("Living Room"), tv("Bedroom"));
        MainActivity main = (MainActivity) deviceList();
        RecyclerView list = main.getBinding().deviceList;
        // waitFor runs the looper in real time because the TVs answer over real sockets; both rows
        // must appear within five seconds.
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        List<String> names = new ArrayList<>();
        View living = null;
        View bedroom = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.device_name);
            names.add(row.getText().toString());
            // Rows are found by their text, not by their position.
            living = row.getText().toString().equals("Living Room") ? list.getChildAt(i) : living;
            bedroom = row.getText().toString().equals("Bedroom") ? list.getChildAt(i) : bedroom;
        }
        assertTrue(names.containsAll(List.of("Living Room", "Bedroom")));
        assertEquals(View.GONE, main.getBinding().searchingLayout.getVisibility());

        living.performClick();
        // a row bound while the tapped TV connects leaves that TV the one opened and saved
        RecyclerView.Adapter adapter = list.getAdapter();
        adapter.bindViewHolder(adapter.createViewHolder(list, 0), list.getChildAdapterPosition(bedroom));
        // The wait ends on either an ad dialog or a started activity; closeAd then dismisses the
        // ad if one shows.
        assertTrue(waitFor(() -> AppRun.dialog() != null || shadowOf(main).peekNextStartedActivity() != null));
        closeAd();
        Intent dashboard = shadowOf(main).getNextStartedActivity();
        assertEquals(RemoteDashboard.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard learns through the "remote_connected" extra that the connection is already
        // made.
        assertTrue(dashboard.getBooleanExtra("remote_connected", false));
        assertEquals("Living Room", connection.ActiveDevice.currentDevice.getValue().getFriendlyName());
        DeviceDatabase database = DeviceDatabase.getInstance(main);
        List<SavedDevice> saved = new ArrayList<>();
        assertTrue(waitFor(() -> {
            try {
                saved.clear();
                // The query runs on another thread and is repeated until the asynchronous save
                // shows exactly one row.
                saved.addAll(Executors.newSingleThreadExecutor().submit(() -> database.getDatabase().taskDao().getAll()).get());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return saved.size() == 1;
        }));
        assertEquals("Living Room", saved.get(0).getName());
        assertEquals("127.0.0.1", saved.get(0).ipAddress);

        // Destroying the activity must unregister it as a discovery listener.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertFalse(DiscoveryManager.getInstance().listeners.contains(main));
    }

    @Test
    public void withNoTvTheNoDevicesPanelShowsAfterTheWait() {
        // With no TVs, search points discovery at port 9 on localhost, so nothing answers.
        search();
        MainActivity main = (MainActivity) deviceList();
        assertEquals(View.VISIBLE, main.getBinding().searchingLayout.getVisibility());
        // idle advances simulated time; ten seconds must be enough for the list to give way to the
        // no-devices panel.
        idle(10000);
        assertEquals(View.VISIBLE, main.getBinding().noDevicesLayout.getVisibility());
        assertEquals(View.GONE, main.getBinding().deviceListLayout.getVisibility());
    }

    @Test
    public void aTvAnsweringEverySearchIsListedOnceAndGoesWhenItStopsAnswering() throws Exception {
        TvStandIn tv = tv("Kitchen");
        search(tv);
        MainActivity main = (MainActivity) deviceList();
        assertTrue(waitFor(() -> main.getDevices().size() == 1));
        // At the 300 ms interval set by search, one second holds about three searches (1000 /
        // 300), and the TV answering each must still count once.
        long end = System.currentTimeMillis() + 1000; // three more searches, three more answers
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, main.getDevices().size());

        tv.stop();
        // Once stopped, the TV no longer answers and must leave the list within five seconds.
        assertTrue(waitFor(() -> main.getDevices().isEmpty()));
    }

    @Test
    public void theCapabilityFilterPassesOnlyTvsWithEveryCapabilityItNames() throws Exception {
        // No activity is launched; reset clears earlier discovery state and listeners so that only
        // this test's listener hears of additions.
        AppRun.reset();
        search(tv("Den"));
        List<String> added = new ArrayList<>();
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager m, ConnectableDevice device) { added.add(device.getFriendlyName()); }
            public void onDeviceUpdated(DiscoveryManager m, ConnectableDevice device) { }
            public void onDeviceRemoved(DiscoveryManager m, ConnectableDevice device) { }
            public void onDiscoveryFailed(DiscoveryManager m, ServiceCommandError error) { }
        });
        manager.registerDefaultDeviceTypes();
        // The filter requires every capability it names, and under this one the TV must not be
        // added within a second of searching.
        manager.setCapabilityFilters(new CapabilityFilter("Launcher.App.List", "MediaPlayer.Display.Image"));
        manager.start();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(added.isEmpty());

        // destroy ends the running discovery so that the next start runs under the new filter; the
        // test keeps using its earlier reference to the manager.
        DiscoveryManager.destroy();
        manager.setCapabilityFilters(new CapabilityFilter("Launcher.App.List", "KeyControl.Home"));
        manager.start();
        // With "KeyControl.Home" in place of the image capability, the TV passes and must be added
        // exactly once.
        assertTrue(waitFor(() -> added.equals(List.of("Den"))));
        DiscoveryManager.destroy();
    }
}
