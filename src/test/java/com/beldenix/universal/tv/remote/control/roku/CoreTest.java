/*
 * Robolectric tests of the device-link core the app starts. Each test but the binder one first
 * waits for the core through PlayerRun.waitForCore, then drives the running core's registrar,
 * discovery manager, registrar store, platform manager or log handler. The tests check service
 * listing and registration rollback, device replacement under a new uuid, route merging, identity
 * versioning and log event delivery. Tests that change shared state, such as the device's friendly
 * name or the log handler, put it back in finally blocks. The display and sids helpers build a
 * test display device and pull sids out of Description lists.
 */
package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.localServices;
import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.waitForCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.discovery.DeviceServicesRecord;
import app.discovery.DiscoveryAgent;
import app.discovery.DiscoveryManager;
import app.discovery.RegistrarService;
import app.discovery.RegistrarStore;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import app.discovery2.ServiceKind;
import app.discovery2.WhisperlinkService;
import app.platform.AndroidLogger;
import app.platform.AndroidPlatform;
import app.platform.PlatformManager;
import app.player.PlayerServiceCallback;
import app.transport.TransportManager;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;
import calbedor.server.ServiceEndpoint;
import calbedor.server.ServiceProcessor;
import calbedor.server.TransportServer;
import platform.PlatformCoreManager;

/** The device-link core that the app starts, and its registrar. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void theAppStartsTheCoreAndItsRegistrarListsItsServicesAndThisDevice() throws Exception {
        // The registrar and its services are queried right after this, so the core must be up
        // first.
        waitForCore();
        List<String> sids = localServices();
        // The three built-in sids are matched exactly; the callback services are matched only by
        // the suffix of their sid.
        assertTrue(sids.containsAll(Arrays.asList("amzn.reg", "amzn.dmgr", "amzn.endpoint")));
        assertTrue(sids.stream().anyMatch(sid -> sid.endsWith("_PlayerServiceCallback")));
        assertTrue(sids.stream().anyMatch(sid -> sid.endsWith("_RegistrarListener")));
        // The session is closed in finally so that a failed assertion does not leave the registrar
        // connection open.
        Connection session = WhisperLinkUtil.openRegistrarSession();
        try {
            // getKnownDevices(null) returns an untyped list, hence the casts; the local device
            // must be among its entries, found by its uuid.
            assertTrue(((List<?>) ((WhisperlinkService) session.getClient()).getKnownDevices(null)).stream()
                    .anyMatch(device -> WhisperLinkUtil.getLocalUuid().equals(((Device) device).getUuid())));
        } finally {
            session.close();
        }
    }

    @Test
    public void aServiceRegisteredWithTheRegistrarIsListedUntilDeregistered() throws Exception {
        waitForCore();
        Connection session = WhisperLinkUtil.openRegistrarSession();
        try {
            WhisperlinkService registrar = (WhisperlinkService) session.getClient();
            // A throwaway service description; only its sid is used by the assertions.
            Description echo = new Description("test.echo", "Echo", 0, 0, 0, (short) 1);
            registrar.registerService(echo, Collections.singletonList("local"));
            assertTrue(localServices().contains("test.echo"));
            // Deregistering with the same Description must remove its sid from the local listing.
            registrar.deregisterService(echo);
            assertFalse(localServices().contains("test.echo"));
        } finally {
            session.close();
        }
    }

    @Test
    public void aFailedRegistrationRollsBackTheCallbacksRegisteredBeforeIt() throws Exception {
        waitForCore();
        // The callback comes before the refused endpoint in the array, so the test checks that
        // whatever was registered for it is undone when the later one fails.
        PlayerServiceCallback callback = new PlayerServiceCallback();
        ServiceEndpoint refused = new ServiceEndpoint() {
            @Override
            public Description getDescription() {
                // The fail message below treats this sid as one taken by a callback, so the
                // server's start must throw.
                return new Description("wlink_cb_taken", null, 0, 0, 0, (short) 1);
            }

            @Override
            public TProcessor getProcessor() {
                return null;
            }

            @Override
            public Object getRegistryKey() {
                // The endpoint acts as its own registry key.
                return this;
            }
        };
        TransportServer server = WhisperLinkUtil.createDefaultServer(new ServiceProcessor[]{callback, refused}, 4);
        try {
            server.start();
            // Reaching this line means start accepted the endpoint.
            fail("a service under a callback's name is refused");
        } catch (TException expected) {
        }
        // After the TException, the callback's sid must no longer be listed locally.
        assertFalse(localServices().contains(callback.getDeviceCallback().getCallbackService().getSid()));
    }

    @Test
    public void aDisplayFoundAgainUnderANewUuidTakesOverTheServicesOfTheOld() throws Exception {
        waitForCore();
        // Both the discovery manager and the agent named "mdns" come from the running core, so the
        // test takes the same path a find by that agent would.
        DiscoveryManager discovery = PlatformCoreManager.requireInstance().getRegistrar().getDiscoveryManager();
        DiscoveryAgent mdns = PlatformCoreManager.requireInstance().getServiceByName("mdns");
        Device old = display("display-old");
        // The old uuid is registered and given one service before the display turns up again.
        discovery.onDeviceRegistered(mdns, old);
        discovery.onServiceAdded(mdns, new Description("test.screen", null, 0, 0, 0, (short) 1), old);
        Device renewed = display("display-new");
        // Both devices have the same name, CDS id and route and differ only in uuid; registering
        // the new one must report true, move test.screen to it and drop the old record.
        assertTrue(discovery.onDeviceRegistered(mdns, renewed));
        assertEquals(Collections.singletonList("test.screen"), sids(discovery.discoveryStore.getServices("display-new")));
        assertNull(discovery.discoveryStore.getDevice("display-old", true));
    }

    @Test
    public void theRegistrarsRecordsMergeRoutesByTypeKeepMovedProvidersAndAnswerForUnknownDevices() throws Exception {
        waitForCore();
        // The record starts from one display and receives a second under "mdns"; both carry only
        // an "inet" route, so the merge must give one "inet" key, not two.
        DeviceServicesRecord record = new DeviceServicesRecord(display("merged"));
        record.records.put("mdns", display("merged"));
        assertEquals(Collections.singleton("inet"), record.mergeRoutes().getRoutes().keySet());

        DiscoveryManager discovery = PlatformCoreManager.requireInstance().getRegistrar().getDiscoveryManager();
        // Removing a service from an unknown device must return false rather than throw.
        assertFalse(discovery.discoveryStore.removeService("no-such-device", "test.screen"));

        RegistrarStore store = new RegistrarStore();
        Description first = new Description("test.exporter1", null, 0, 0, 0, (short) 1);
        Description second = new Description("test.exporter2", null, 0, 0, 0, (short) 1);
        // Both exporters claim the same provider; removing the first must leave the second as the
        // provider's exporter, not none.
        store.associateExporter(first, Collections.singletonList("test.provider"));
        store.associateExporter(second, Collections.singletonList("test.provider"));
        store.removeDataExporter(first);
        assertEquals(second, store.getDataExporterFor("test.provider"));
    }

    @Test
    public void theCoreKeepsItsIdentityItsStartsAndItsLogging() throws Exception {
        waitForCore();
        PlatformManager manager = PlatformManager.getCurrentInstance();
        AndroidPlatform platform = (AndroidPlatform) manager.platform;
        // The platform manager's device id must equal the uuid that WhisperLinkUtil reports.
        assertEquals(WhisperLinkUtil.getLocalUuid(), manager.getDeviceId());

        // a change of this device's identity raises the connection info's version
        RegistrarService registrar = PlatformCoreManager.requireInstance().getRegistrar();
        String uuid = WhisperLinkUtil.getLocalUuid();
        // The version is read before the rename, and the rename must raise it by exactly one.
        int version = registrar.buildServiceInfo(uuid, TransportManager.ApiLevel.API_LEVEL1).getConnectionInfoVersion();
        String name = platform.localDevice.getFriendlyName();
        platform.localDevice.setFriendlyName("Renamed");
        try {
            assertEquals(version + 1, registrar.buildServiceInfo(uuid, TransportManager.ApiLevel.API_LEVEL1).getConnectionInfoVersion());
        } finally {
            // The original name is restored so that later tests see the same identity.
            platform.localDevice.setFriendlyName(name);
        }

        // a second start and its stop leave the first start's events flowing
        manager.start();
        manager.stop();
        assertTrue(manager.started);

        List<String> events = new ArrayList<>();
        // An empty session object; the assertions below check that Log hands back this very
        // instance.
        Log.LogHandler.LogSession session = new Log.LogHandler.LogSession() { };
        // setHandler returns the handler it replaces, which finally restores so that logging
        // elsewhere is unaffected.
        Log.LogHandler previous = Log.setHandler(new AndroidLogger(RuntimeEnvironment.getApplication()) {
            @Override
            public void event(String tag, String name, String detail, Log.LogHandler.Phase phase) {
                // Only the event's name is recorded; tag, detail and phase are ignored.
                events.add(name);
            }

            @Override
            public Log.LogHandler.LogSession currentSession() {
                return session;
            }
        });
        try {
            Log.event("CoreTest", "test.event", "Perf Logging", Log.LogHandler.Phase.START);
            // Exactly one recorded name shows that Log.event reached the installed handler once.
            assertEquals(Collections.singletonList("test.event"), events);
            assertSame(session, Log.currentSession());
        } finally {
            Log.setHandler(previous);
        }
    }

    @Test
    public void aOnewayBinderCallGoesOutUnderItsMethodIndex() throws Exception {
        // There is no waitForCore here because the proxy talks to a local Binder and needs no
        // core.
        List<Integer> codes = new ArrayList<>();
        android.os.Binder binder = new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
                codes.add(code);
                return true;
            }
        };
        app.ipc.BinderProxy proxy = new app.ipc.BinderProxy(binder, "test.binder") { };
        // The method index goes through unchanged; with Android's FIRST_CALL_TRANSACTION of 1,
        // onTransact must receive 3.
        proxy.transactOneway(android.os.IBinder.FIRST_CALL_TRANSACTION + 2, proxy.obtainParcel());
        assertEquals(Collections.singletonList(android.os.IBinder.FIRST_CALL_TRANSACTION + 2), codes);
    }

    static Device display(String uuid) {
        Device device = new Device("Display", uuid, ServiceKind.WHISPER_CAST_DISPLAY.getValue());
        device.setCdsId("cds-display");
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(9);
        // Each device gets its own routes map before its route is added.
        device.setRoutes(new HashMap());
        device.putToRoutes("inet", route);
        return device;
    }

    static List<String> sids(List<?> services) {
        // List order is kept, so comparing with a singleton list also checks that there is exactly
        // one sid.
        return Arrays.asList(services.stream().map(service -> ((Description) service).getSid()).toArray(String[]::new));
    }
}
