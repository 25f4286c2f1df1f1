package com.beldenix.universal.tv.remote.control.roku;

import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.result;
import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.waitFor;
import static com.beldenix.universal.tv.remote.control.roku.PlayerRun.waitForCore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TProcessor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.discovery2.Device;
import app.discovery2.DiscoveryService;
import app.discovery2.ServiceEndpointData;
import app.discovery2.ServicesUpdateListener;
import app.media.rpc.PlayerStatus;
import app.player.PlayerDevice;
import app.player.PlayerManager;
import app.transport.InternalChannelFactory;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import calbedor.server.ServerCallbackBase;
import calbedor.server.ServiceProcessor;
import controller.Player;
import playback.SeekMode;
import playback.Status;
import player.PlayerStandIn;

/** The media players that the app's device-link core finds on the network, and what it does with them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Started lazily by found and shared by the tests that call it, and never stopped here, so
     * their received logs keep growing from test to test; tests compare sizes or tail slices, not
     * whole logs.
     */
    static PlayerStandIn kitchen;
    static PlayerStandIn hall;

    /** Two players on the network, found once for all the tests that only drive them. */
    static Player found(String name) throws Exception {
        waitForCore();
        if (kitchen == null) {
            kitchen = new PlayerStandIn("Kitchen").start(0);
            hall = new PlayerStandIn("Hall").start(0);
        }
        // Any name other than "Kitchen" picks hall.
        String uuid = (name.equals("Kitchen") ? kitchen : hall).device.getUuid();
        // Discovery is asynchronous, so this polls for up to 20 s and fails the test if the uuid
        // never shows up.
        assertTrue(waitFor(() -> PlayerManager.devices.containsKey(uuid), 20000));
        return PlayerManager.devices.get(uuid);
    }

    @Test
    public void bothPlayersOnTheNetworkAreListedByName() throws Exception {
        assertEquals("Kitchen", found("Kitchen").getName());
        assertEquals("Hall", found("Hall").getName());
    }

    @Test
    public void controlCommandsReachOnlyThePlayerAddressed() throws Exception {
        Player player = found("Kitchen");
        // Hall's log size is taken first, so the last assertion can show that commands sent to
        // Kitchen did not reach Hall.
        int before = hall.received.size();
        result(player.setMediaSource("http://127.0.0.1/a.mp4", "{\"duration\": 60000}", false, false));
        assertEquals("http://127.0.0.1/a.mp4", kitchen.source);
        result(player.play());
        result(player.pause());
        result(player.seek(SeekMode.Absolute, 20000));
        result(player.seek(SeekMode.Relative, -5000));
        // An absolute seek to 20000 ms, then a relative seek of -5000 ms, gives 20000 - 5000 =
        // 15000 ms.
        assertEquals(15000, kitchen.currentPosition());
        result(player.stop());
        assertEquals(0, kitchen.currentPosition());
        List<String> commands = kitchen.received.subList(kitchen.received.size() - 6, kitchen.received.size());
        assertEquals(Arrays.asList("setMediaSource http://127.0.0.1/a.mp4", "play", "pause", "seek ABSOLUTE 20000",
                "seek RELATIVE -5000", "stop"), commands);
        assertEquals(before, hall.received.size());
    }

    @Test
    public void queriesAnswerFromThePlayersState() throws Exception {
        Player player = found("Hall");
        // With the third argument true, the player starts playing on its own: the status read
        // below is Playing although play() is never called.
        result(player.setMediaSource("http://127.0.0.1/song.mp3",
                "{\"title\": \"Song\", \"artist\": \"Band\", \"album\": \"Record\", \"duration\": 180000}", true, false));
        // Lets playback advance, so the position read below is at least 300 ms and still under the
        // 180000 ms duration.
        Thread.sleep(300);
        Status status = (Status) result(player.getStatus());
        assertEquals(Status.State.Playing, status.state);
        long position = (Long) result(player.getPosition());
        assertTrue(position >= 300 && position < 180000);
        // The duration comes from the "duration" field of the metadata JSON.
        assertEquals(180000L, result(player.getDuration()));
        playback.TrackInfo info = (playback.TrackInfo) result(player.getMediaInfo());
        assertEquals(Arrays.asList("Song", "Band", "Record"), Arrays.asList(info.title, info.artist, info.album));
        result(player.pause());
        assertEquals(Status.State.Paused, ((Status) result(player.getStatus())).state);
    }

    @Test
    public void statusChangesArePushedToTheListeners() throws Exception {
        Player player = found("Kitchen");
        List<Status> pushed = new CopyOnWriteArrayList<>();
        playback.StatusListener listener = (status, position) -> pushed.add(status);
        result(player.addStatusListener(listener));
        result(player.setMediaSource("http://127.0.0.1/b.mp4", null, false, false));
        result(player.play());
        // At least two pushes must arrive, the last one Playing; the listener collects into a
        // CopyOnWriteArrayList because pushes come in on another thread.
        assertTrue(waitFor(() -> pushed.size() >= 2 && pushed.get(pushed.size() - 1).state == Status.State.Playing, 10000));
        result(player.removeStatusListener(listener));
        assertTrue(kitchen.callbacks.isEmpty());

        // a listener that leaves during a push: the push ends and reaches the others
        PlayerDevice device = new PlayerDevice(new Device("Den", "den", 0));
        List<Status> others = new CopyOnWriteArrayList<>();
        device.statusListeners.add((playback.StatusListener) (status, position) -> others.add(status));
        device.statusListeners.add((playback.StatusListener) (status, position) -> others.add(status));
        device.statusListeners.add(new playback.StatusListener() {
            @Override
            public void onStatusChange(Status status, long position) {
                device.removeStatusListener(this);
            }
        });
        // The push runs on a daemon thread joined with a 5 s limit, so a push that hangs fails the
        // assertion below instead of blocking the run.
        Thread push = new Thread(() -> device.notifyListeners(new PlayerStatus(), 0));
        push.setDaemon(true);
        push.start();
        push.join(5000);
        assertFalse(push.isAlive());
        // Each of the two other listeners got the one push: 2 statuses.
        assertEquals(2, others.size());
    }

    @Test
    public void commandsThatThePlayerRefusesEndInTheirErrors() throws Exception {
        PlayerStandIn empty = new PlayerStandIn("Empty").start(0);
        try {
            assertTrue(waitFor(() -> PlayerManager.devices.containsKey(empty.device.getUuid()), 20000));
            Player player = PlayerManager.devices.get(empty.device.getUuid());
            try {
                // result rethrows the cause of the ExecutionException, so the player's refusal
                // arrives as this exception type.
                result(player.seek(SeekMode.Absolute, 1000));
                fail("a seek with nothing loaded");
            } catch (IllegalStateException expected) {
            }
            result(player.setMediaSource("http://127.0.0.1/c.mp4", "{\"duration\": 1000}", false, false));
            try {
                // 5000 ms lies past the 1000 ms duration loaded just above.
                result(player.seek(SeekMode.Absolute, 5000));
                fail("a seek past the end");
            } catch (IllegalArgumentException expected) {
            }
        } finally {
            empty.stop();
        }
    }

    @Test
    public void aPlayerThatStopsIsRemovedAndItsCallsFail() throws Exception {
        // Needed here because this test does not go through found.
        waitForCore();
        PlayerStandIn leaving = new PlayerStandIn("Leaving").start(0);
        assertTrue(waitFor(() -> PlayerManager.devices.containsKey(leaving.device.getUuid()), 20000));
        Player player = PlayerManager.devices.get(leaving.device.getUuid());
        leaving.stop();
        // Waits until the manager has dropped the stopped player; the Player object taken before
        // the stop must then fail with IOException.
        assertTrue(waitFor(() -> !PlayerManager.devices.containsKey(leaving.device.getUuid()), 20000));
        try {
            result(player.getStatus());
            fail("a call to a player that has left");
        } catch (IOException expected) {
        }
    }

    /** A subscriber of endpoint discovery that this process hosts in memory. */
    public static class Subscriber extends ServerCallbackBase implements ServicesUpdateListener.Iface {
        /**
         * Every endpoint list passed to servicesUpdate, repeats included.
         */
        final List<ServiceEndpointData> found = new CopyOnWriteArrayList<>();
        /** What servicesUpdate answers; false asks for the update again. */
        boolean answer = true;
        /**
         * Counts servicesUpdate calls, including those repeated after a false answer.
         */
        final java.util.concurrent.atomic.AtomicInteger updates = new java.util.concurrent.atomic.AtomicInteger();

        @Override
        public Policy getPolicy(InternalChannelFactory factory) {
            // Only a channel factory whose id is "cache" may call this subscriber.
            return "cache".equals(factory.getId()) ? Policy.ALLOW : Policy.DENY;
        }

        @Override
        public Object asBinder() {
            return this;
        }

        @Override
        public TProcessor createProcessor() {
            return null;
        }

        @Override
        public boolean servicesUpdate(Map filter, List serviceEndpointList) {
            found.addAll(serviceEndpointList);
            updates.incrementAndGet();
            return answer;
        }

        @Override
        public boolean refreshComplete(Map filter) {
            return true;
        }
    }

    @Test
    public void anEndpointSubscriberIsToldOfThePlayers() throws Exception {
        // Makes sure Kitchen is running and discovered before subscribing, so the update has a
        // player to report.
        found("Kitchen");
        Subscriber subscriber = subscribe(true);
        assertTrue(waitFor(() -> subscriber.found.stream().anyMatch(
                data -> kitchen.device.getUuid().equals(data.getDevice().getUuid())), 10000));

        // one that answers false is asked again, three times in all for each update
        Subscriber refusing = subscribe(false);
        // A refused update is asked three times in all, so at least 3 calls are expected.
        assertTrue(waitFor(() -> refusing.updates.get() >= 3, 10000));
        Thread.sleep(500);
        // The count is read twice, 500 ms apart: equal values show the retries stopped, and a
        // multiple of 3 shows each update got exactly three tries.
        int asked = refusing.updates.get();
        Thread.sleep(500);
        assertEquals(asked, refusing.updates.get());
        assertEquals(0, asked % 3);
    }

    /**
     * Hosts a new Subscriber in a default server, then registers it with the endpoint discovery
     * service for the player service id, using the subscriber's device callback.
     */
    static Subscriber subscribe(boolean answer) throws Exception {
        Subscriber subscriber = new Subscriber();
        subscriber.answer = answer;
        WhisperLinkUtil.createDefaultServer(new ServiceProcessor[]{subscriber}, 2).start();
        // In this process the endpoint service is reached in memory: the client factory goes unused.
        Connection endpoint = new Connection(app.discovery.EndpointDiscoveryService.serviceDescription,
                new ServicesUpdateListener.Client.Factory());
        try {
            ((DiscoveryService) endpoint.connect()).addServiceFilter(
                    Collections.singletonMap("sid", PlayerManager.SERVICE_ID), subscriber.getDeviceCallback());
        } finally {
            // Closed in finally, whether or not addServiceFilter throws.
            endpoint.close();
        }
        return subscriber;
    }
}
