// Stand-in for Connect SDK (served by no registry): the TV service that speaks Roku's External
// Control Protocol (ECP) over HTTP. Each command is one request to the TV; its answer reaches the
// listener on the main thread.
package com.connectsdk.service;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Offers only key presses, volume, power-off, app listing and launching; Connect SDK's Roku
 * service also implements text input and media playing, which this one neither implements nor
 * lists among its capabilities.
 */
public class RokuService extends DeviceService implements KeyControl, MediaControl, VolumeControl, PowerControl, Launcher {
    public static final List<String> CAPABILITIES = Arrays.asList(
            "KeyControl.Up", "KeyControl.Down", "KeyControl.Left", "KeyControl.Right", "KeyControl.OK",
            "KeyControl.Back", "KeyControl.Home", "MediaControl.Play", "MediaControl.Rewind",
            "MediaControl.FastForward", "VolumeControl.UpDown", "VolumeControl.Mute.Set", "PowerControl.Off",
            "Launcher.App", "Launcher.App.List");
    private static final Pattern APP = Pattern.compile("<app id=\"([^\"]*)\"[^>]*>([^<]*)</app>");

    /** The TV's ECP address, such as http://192.0.2.5:8060/ */
    public final String baseUrl;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public RokuService(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    @Override
    public List<String> getCapabilities() {
        return CAPABILITIES;
    }

    /** Sends one request; returns the answer's body. */
    public String request(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException(method + " " + path + ": HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    interface Call<T> {
        T run() throws IOException;
    }

    <T> void send(Call<T> call, ResponseListener<T> listener) {
        executor.execute(() -> {
            try {
                T result = call.run();
                if (listener != null) {
                    Util.runOnUI(() -> listener.onSuccess(result));
                }
            } catch (IOException e) {
                if (listener != null) {
                    Util.runOnUI(() -> listener.onError(new ServiceCommandError(0, e.getMessage())));
                }
            }
        });
    }

    public void keypress(String key, ResponseListener<Object> listener) {
        send(() -> request("POST", "keypress/" + key), listener);
    }

    @Override
    public void up(ResponseListener<Object> listener) {
        keypress("Up", listener);
    }

    @Override
    public void down(ResponseListener<Object> listener) {
        keypress("Down", listener);
    }

    @Override
    public void left(ResponseListener<Object> listener) {
        keypress("Left", listener);
    }

    @Override
    public void right(ResponseListener<Object> listener) {
        keypress("Right", listener);
    }

    @Override
    public void ok(ResponseListener<Object> listener) {
        keypress("Select", listener);
    }

    @Override
    public void back(ResponseListener<Object> listener) {
        keypress("Back", listener);
    }

    @Override
    public void home(ResponseListener<Object> listener) {
        keypress("Home", listener);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        keypress("Play", listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        keypress("Rev", listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        keypress("Fwd", listener);
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        keypress("VolumeUp", listener);
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        keypress("VolumeDown", listener);
    }

    /** ECP has one mute key, which toggles. */
    @Override
    public void setMute(boolean mute, ResponseListener<Object> listener) {
        keypress("VolumeMute", listener);
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        keypress("PowerOff", listener);
    }

    public static List<AppInfo> parseApps(String xml) {
        List<AppInfo> apps = new ArrayList<>();
        Matcher m = APP.matcher(xml);
        while (m.find()) {
            apps.add(new AppInfo(unescape(m.group(1)), unescape(m.group(2))));
        }
        return apps;
    }

    public static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    @Override
    public void getAppList(AppListListener listener) {
        send(() -> parseApps(request("GET", "query/apps")), listener);
    }

    @Override
    public void launchAppWithInfo(AppInfo appInfo, Object params, AppLaunchListener listener) {
        send(() -> {
            request("POST", "launch/" + appInfo.getId());
            return new LaunchSession(this, appInfo);
        }, listener);
    }
}
