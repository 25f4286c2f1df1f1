package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.localServices;
import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.waitForCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.discovery.DiscoveryAgent;
import app.discovery.DiscoveryManager2;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import app.discovery2.ServiceKind;
import app.discovery2.WhisperlinkService;
import app.player.PlayerServiceCallback;
import app.util.Connection;
import app.util.DeviceUtils2;
import calbedor.server.ServiceEndpoint;
import calbedor.server.ServiceProcessor;
import calbedor.server.TransportServer;
import platform.PlatformCoreManager;

/** The device-link core that the app starts, and its registrar. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void theAppStartsTheCoreAndItsRegistrarListsItsServicesAndThisDevice() throws Exception {
        waitForCore();
        List<String> sids = localServices();
        assertTrue(sids.containsAll(Arrays.asList("amzn.reg", "amzn.dmgr", "amzn.endpoint")));
        assertTrue(sids.stream().anyMatch(sid -> sid.endsWith("_PlayerServiceCallback")));
        assertTrue(sids.stream().anyMatch(sid -> sid.endsWith("_RegistrarListener")));
        Connection session = DeviceUtils2.openRegistrarSession();
        try {
            assertTrue(((List<?>) ((WhisperlinkService) session.getClient()).getKnownDevices(null)).stream()
                    .anyMatch(device -> DeviceUtils2.getLocalUuid().equals(((Device) device).getUuid())));
        } finally {
            session.close();
        }
    }

    @Test
    public void aServiceRegisteredWithTheRegistrarIsListedUntilDeregistered() throws Exception {
        waitForCore();
        Connection session = DeviceUtils2.openRegistrarSession();
        try {
            WhisperlinkService registrar = (WhisperlinkService) session.getClient();
            Description echo = new Description("test.echo", "Echo", 0, 0, 0, (short) 1);
            registrar.registerService(echo, Collections.singletonList("local"));
            assertTrue(localServices().contains("test.echo"));
            registrar.deregisterService(echo);
            assertFalse(localServices().contains("test.echo"));
        } finally {
            session.close();
        }
    }

    @Test
    public void aFailedRegistrationRollsBackTheCallbacksRegisteredBeforeIt() throws Exception {
        waitForCore();
        PlayerServiceCallback callback = new PlayerServiceCallback();
        ServiceEndpoint refused = new ServiceEndpoint() {
            @Override
            public Description getDescription() {
                return new Description("wlink_cb_taken", null, 0, 0, 0, (short) 1);
            }

            @Override
            public TProcessor getProcessor() {
                return null;
            }

            @Override
            public Object getRegistryKey() {
                return this;
            }
        };
        TransportServer server = DeviceUtils2.createDefaultServer(new ServiceProcessor[]{callback, refused}, 4);
        try {
            server.start2();
            fail("a service under a callback's name is refused");
        } catch (TException expected) {
        }
        assertFalse(localServices().contains(callback.getDeviceCallback().getCallbackService().getSid()));
    }

    @Test
    public void aDisplayFoundAgainUnderANewUuidTakesOverTheServicesOfTheOld() throws Exception {
        waitForCore();
        DiscoveryManager2 discovery = PlatformCoreManager.requireInstance().getRegistrar().getDiscoveryManager();
        DiscoveryAgent mdns = PlatformCoreManager.requireInstance().getServiceByName("mdns");
        Device old = display("display-old");
        discovery.onDeviceRegistered(mdns, old);
        discovery.onServiceAdded(mdns, new Description("test.screen", null, 0, 0, 0, (short) 1), old);
        Device renewed = display("display-new");
        assertTrue(discovery.onDeviceRegistered(mdns, renewed));
        assertEquals(Collections.singletonList("test.screen"), sids(discovery.registry.getServices("display-new")));
        assertNull(discovery.registry.getDevice("display-old", true));
    }

    static Device display(String uuid) {
        Device device = new Device("Display", uuid, ServiceKind.WHISPER_CAST_DISPLAY.getValue());
        device.setCdsId("cds-display");
        Route route = new Route();
        route.setIpv4("127.0.0.1");
        route.setUnsecurePort(9);
        device.setRoutes(new HashMap());
        device.putToRoutes("inet", route);
        return device;
    }

    static List<String> sids(List<?> services) {
        return Arrays.asList(services.stream().map(service -> ((Description) service).getSid()).toArray(String[]::new));
    }
}
