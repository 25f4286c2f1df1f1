package com.beldenix.universal.tv.remote.control.roku;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.discovery2.Description;
import app.discovery2.WhisperlinkService;
import app.player.PlayerManager;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import controller.Player;
import playback.SeekMode;
import playback.Status;
import playback.StatusListener;
import playback.TrackInfo;

/**
 * Starts the app, shows the device-link core running, waits for a media player (start a player
 * stand-in first) and drives it, printing each result and each status push. It asserts nothing:
 * run it with the README's command. Its helpers also serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRun {

    /** Waits, in real time, until the condition holds or the time passes. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Real wall-clock time, polled every 50 ms; with no time given, the condition is still
        // checked once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The condition is checked once more after the deadline, so one that becomes true at the
        // last moment still counts.
        return condition.getAsBoolean();
    }

    /** Waits for the core, which the app starts off the main thread, to search for players. */
    public static void waitForCore() throws InterruptedException {
        // A set status callback is taken as the sign that the core searches for players; it gets
        // 30 s.
        if (!waitFor(() -> PlayerManager.statusCallback != null, 30000)) {
            throw new IllegalStateException("The device-link core did not start");
        }
    }

    /** The answer of a command, or what it failed with. */
    public static Object result(Player.Result result) throws Exception {
        try {
            // A command that does not answer within 10 s fails with the TimeoutException itself.
            return result.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // The cause is unwrapped so that the caller sees the command's own failure.
            throw (Exception) e.getCause();
        }
    }

    /** The sids of the registrar's services on this device, asked over a registrar session. */
    public static List<String> localServices() throws Exception {
        Connection session = WhisperLinkUtil.openRegistrarSession();
        try {
            List<String> sids = new ArrayList<>();
            for (Object service : ((WhisperlinkService) session.getClient()).getServicesByDevice(WhisperLinkUtil.getLocalDevice(false))) {
                sids.add(((Description) service).getSid());
            }
            return sids;
        } finally {
            // Closed in finally so a failed query does not leave the registrar session open.
            session.close();
        }
    }

    /**
     * Status and track info are written out field by field; anything else goes through
     * String.valueOf, so null gives "null".
     */
    public static String describe(Object answer) {
        if (answer instanceof Status) {
            Status status = (Status) answer;
            return status.state + " " + status.issue + " at " + status.position + " ms, rate " + status.rate;
        } else if (answer instanceof TrackInfo) {
            TrackInfo info = (TrackInfo) answer;
            return info.title + " / " + info.artist + " / " + info.album;
        }
        return String.valueOf(answer);
    }

    @Test
    public void run() throws Exception {
        waitForCore();
        System.out.println("The core runs; this device's services: " + localServices());
        // If no player appears within 20 s, the run returns without failing, since it asserts
        // nothing.
        if (!waitFor(() -> !PlayerManager.devices.isEmpty(), 20000)) {
            System.out.println("No media player found: start a player stand-in first");
            return;
        }
        // The first player in the map's iteration order.
        Player player = PlayerManager.devices.values().iterator().next();
        System.out.println("Found " + player.getName() + " (" + player.getId() + ")");
        // The listener is added before any command, so the pushes those commands cause get
        // printed.
        result(player.addStatusListener(new StatusListener() {
            @Override
            public void onStatusChange(Status status, long position) {
                System.out.println("  status push: " + describe(status));
            }
        }));
        System.out.println("setMediaSource: " + result(player.setMediaSource("http://127.0.0.1/clip.mp4",
                "{\"title\": \"Clip\", \"artist\": \"Someone\", \"album\": \"Tests\", \"duration\": 120000}", false, false)));
        System.out.println("play: " + result(player.play()));
        // Lets playback run so that status pushes can arrive before the pause.
        Thread.sleep(1000);
        System.out.println("pause: " + result(player.pause()));
        System.out.println("seek to 30 s: " + result(player.seek(SeekMode.Absolute, 30000)));
        // After the absolute seek to 30 s, this would land at 25000 ms.
        System.out.println("seek 5 s back: " + result(player.seek(SeekMode.Relative, -5000)));
        System.out.println("status: " + describe(result(player.getStatus())));
        System.out.println("position: " + result(player.getPosition()));
        System.out.println("duration: " + result(player.getDuration()));
        System.out.println("media info: " + describe(result(player.getMediaInfo())));
        // Lets late status pushes print before the run ends.
        Thread.sleep(500);
    }
}
