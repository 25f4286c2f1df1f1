// Stand-in for a media player on the local network, on this machine only. It announces one device
// by mDNS as the device-link core announces its own (service type, name and TXT fields), answers
// the connections that the core opens to it (the connection header, then the device manager's and
// the media player's Thrift calls), plays what it is given in a simulated clock, and pushes each
// status change to the status callbacks added, through a connection back to their device. It
// records each command it receives; started from the command line it also prints them.
//
//   java -cp "target/classes:$(cat target/core.classpath)" player.PlayerStandIn --name "Kitchen"
package player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.discovery2.DeviceServices;
import app.discovery2.RemoteServices;
import app.discovery2.RemoteServicesProcessor;
import app.discovery2.Route;
import app.discovery2.UserInfo;
import app.media.rpc.MediaInfo;
import app.media.rpc.MediaPlayerException;
import app.media.rpc.PlayerIssue;
import app.media.rpc.PlayerStatus;
import app.media.rpc.PlayerState;
import app.media.rpc.MediaPlayerErrorCode;
import app.player.PlayerManager;
import services.ServiceUtils;

public class PlayerStandIn {
    /** The mDNS service type under which devices announce themselves. */
    public static final String MDNS_TYPE = "_amzn-wplay._tcp.local.";
    public static final String DEVICE_MANAGER = "amzn.dmgr";

    public final String name;
    public final Device device = new Device();
    public final Description deviceManager = new Description(DEVICE_MANAGER, null, 0, 0, 0, (short) 2);
    public final Description player;
    /** The services it offers: its device manager and its media player. */
    public final List<Description> services;
    /** Each command received, as "play" or "seek ABSOLUTE 5000". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The status callbacks added, each of them told of every status change. */
    public final List<DeviceCallback> callbacks = new CopyOnWriteArrayList<>();
    /** Sends the pushes one after another, in the order of the changes. */
    public final ExecutorService pushes = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "player-push");
        thread.setDaemon(true);
        return thread;
    });
    public boolean print;
    public ServerSocket server;
    public JmDNS mdns;

    // The player's state.
    public PlayerState state = PlayerState.NO_SOURCE;
    public String source;
    public MediaInfo info;
    public long duration;
    /** The position when the clock last stopped or was set, and when it started running. */
    public long position;
    public long playingSince;

    public PlayerStandIn(String name) {
        this.name = name;
        player = new Description(PlayerManager.SERVICE_ID, name, 0, 0, 0, (short) 1);
        services = Arrays.asList(deviceManager, player);
        device.setUuid(UUID.randomUUID().toString().replace("-", ""));
        device.setFriendlyName(name);
        device.setRoutes(new HashMap());
    }

    /** Starts answering on a TCP port of 127.0.0.1 (0 takes a free one) and announces the device. */
    public PlayerStandIn start(int port) throws IOException {
        // Only the loopback address is bound and put in the route and the mDNS announcement, so
        // only programs on this machine find and reach this player, while a player on the network
        // answers on its network address.
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket();
        server.bind(new InetSocketAddress(loopback, port));
        Route route = new Route();
        route.ipv4 = loopback.getHostAddress();
        route.setUnsecurePort(server.getLocalPort());
        device.putToRoutes("inet", route);
        Thread accept = new Thread(this::accept, "player-" + name);
        accept.setDaemon(true);
        accept.start();
        mdns = JmDNS.create(loopback, name);
        Map<String, String> txt = ServiceUtils.buildTxtAttributes("tcp", null, device, deviceManager);
        String hash = Integer.toHexString(services.hashCode());
        mdns.registerService(ServiceInfo.create(MDNS_TYPE,
                ServiceUtils.buildServiceName(DEVICE_MANAGER, device.getUuid(), hash, ServiceUtils.initialRevision()),
                ServiceUtils.getSubtype(), server.getLocalPort(), 0, 0, txt));
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Stops as a player that is switched off: it stops answering and says goodbye by mDNS. */
    public void stop() throws IOException {
        server.close();
        mdns.unregisterAllServices();
        mdns.close();
    }

    private void record(String command) {
        received.add(command);
        if (print) {
            System.out.println(name + ": " + command);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "player-" + name + "-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Reads an HTTP-style header block up to its blank line. */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        int matched = 0;
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("connection closed in the header");
            }
            block.write(b);
            matched = (b == "\r\n\r\n".charAt(matched)) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        Map<String, String> headers = new HashMap<>();
        String[] lines = block.toString("UTF-8").split("\r\n");
        headers.put("", lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Map<String, String> headers = readHeaders(s.getInputStream());
            String sid = headers.get("x-amzn-svc-uuid");
            boolean known = DEVICE_MANAGER.equals(sid) || player.getSid().equals(sid);
            s.getOutputStream().write(("HTTP/1.0 " + (known ? "200 OK" : "404 Fail") + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            s.getOutputStream().flush();
            if (!known) {
                return;
            }
            TProtocol protocol = new TBinaryProtocol(new TIOStreamTransport(s.getInputStream(), s.getOutputStream()));
            RemoteServicesProcessor deviceManagerCalls = new RemoteServicesProcessor(new DeviceManagerCalls());
            while (!s.isClosed()) {
                if (DEVICE_MANAGER.equals(sid)) {
                    deviceManagerCalls.process(protocol, protocol);
                } else {
                    processPlayerCall(protocol);
                }
            }
        } catch (IOException | TException e) {
            // the other side closed the connection
        }
    }

    /** The device manager: it tells its device and services, and learns nothing from the caller's. */
    class DeviceManagerCalls implements RemoteServices {
        public DeviceServices exchangeDeviceServices(DeviceServices theirs, String explorerId) {
            record("exchangeDeviceServices");
            return getDeviceServices();
        }

        public DeviceServices getDeviceServices() {
            return new DeviceServices(new Device(device), new ArrayList<>(services));
        }

        public DeviceServices getDeviceServicesBySid(String sid) {
            List<Description> matching = new ArrayList<>();
            for (Description service : services) {
                if (service.getSid().equals(sid)) {
                    matching.add(service);
                }
            }
            return new DeviceServices(new Device(device), matching);
        }

        public Device getFullDeviceInfo() {
            return new Device(device);
        }

        public Description getLocalService(String sid) {
            return player.getSid().equals(sid) ? player : null;
        }

        /**
         * This gives null for the user info even when the caller asks for it, and the calls below
         * keep nothing and give null, so services found or lost, user listeners and data exporters
         * leave no trace on this device.
         */
        public UserInfo getCurrentUserInfo(boolean returnUserinfo) {
            return null;
        }

        public void remoteServicesFound(Device remote, List<? extends Description> services, String explorerId) {
        }

        public void remoteServicesLost(Device remote, List<? extends Description> services, String explorerId) {
        }

        public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) {
        }

        public void deregisterUserListener(DeviceCallback listener) {
        }

        public DeviceCallback getDataExporterFor(String sid) {
            return null;
        }
    }

    private static MediaPlayerException error(MediaPlayerErrorCode code, String message) {
        MediaPlayerException error = new MediaPlayerException();
        error.code = code;
        error.message = message;
        return error;
    }

    /** The position now: it moves while playing, up to the duration. */
    public synchronized long currentPosition() {
        if (state == PlayerState.PLAYING) {
            long now = position + System.currentTimeMillis() - playingSince;
            // With no known duration, playing never finishes and the position grows with the clock
            // without end, while a player that decodes the media stops at its end; with one, the
            // first read past the end moves to FINISHED and pushes that change.
            if (duration > 0 && now >= duration) {
                position = duration;
                state = PlayerState.FINISHED;
                pushStatus();
            } else {
                return now;
            }
        }
        return position;
    }

    public synchronized PlayerStatus status() {
        PlayerStatus status = new PlayerStatus();
        status.position = currentPosition();
        status.positionSet = true;
        status.state = state;
        // The issue is always GOOD and the rate only 1.0 or 0.0, because nothing is fetched or
        // decoded, whereas the issue values let a player report bandwidth, content or channel
        // problems.
        status.error = PlayerIssue.GOOD;
        status.rate = state == PlayerState.PLAYING ? 1.0 : 0.0;
        status.rateSet = true;
        return status;
    }

    private void requireSource() throws MediaPlayerException {
        if (source == null) {
            throw error(MediaPlayerErrorCode.ILLEGAL_STATE, "No media source is set");
        }
    }

    private void setState(PlayerState next) {
        position = currentPosition();
        playingSince = System.currentTimeMillis();
        state = next;
        pushStatus();
    }

    /** Reads one call's argument fields by id; the caller reads what it needs from the map. */
    private static Map<Short, Object> readArgs(TProtocol in) throws TException {
        Map<Short, Object> args = new HashMap<>();
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.type == TType.STRING) {
                args.put(field.id, in.readString());
            } else if (field.type == TType.BOOL) {
                args.put(field.id, in.readBool());
            } else if (field.type == TType.I32) {
                args.put(field.id, in.readI32());
            } else if (field.type == TType.I64) {
                args.put(field.id, in.readI64());
            } else if (field.type == TType.STRUCT) {
                DeviceCallback callback = new DeviceCallback();
                callback.read(in);
                args.put(field.id, callback);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        return args;
    }

    private void processPlayerCall(TProtocol in) throws TException {
        TMessage call = in.readMessageBegin();
        Map<Short, Object> args = readArgs(in);
        Object success = null;
        MediaPlayerException failure = null;
        synchronized (this) {
            try {
                switch (call.name) {
                    case "setMediaSource":
                        record("setMediaSource " + args.get((short) 1));
                        source = (String) args.get((short) 1);
                        describe(source, (String) args.get((short) 2));
                        state = PlayerState.NO_SOURCE;
                        position = 0;
                        // The state jumps straight to PLAYING or READY_TO_PLAY, with no
                        // PREPARING_MEDIA step, and a source that can't be reached or played is
                        // accepted all the same, because the source is never opened.
                        setState(Boolean.TRUE.equals(args.get((short) 3)) ? PlayerState.PLAYING : PlayerState.READY_TO_PLAY);
                        break;
                    case "play":
                        record("play");
                        requireSource();
                        if (currentPosition() >= duration && duration > 0) {
                            position = 0;
                        }
                        setState(PlayerState.PLAYING);
                        break;
                    case "pause":
                        record("pause");
                        requireSource();
                        setState(PlayerState.PAUSED);
                        break;
                    case "stop":
                        record("stop");
                        requireSource();
                        state = PlayerState.READY_TO_PLAY;
                        position = 0;
                        pushStatus();
                        break;
                    case "seek":
                        int mode = (Integer) args.get((short) 1);
                        long target = (Long) args.get((short) 2);
                        record("seek " + (mode == 0 ? "ABSOLUTE " : "RELATIVE ") + target);
                        requireSource();
                        long to = mode == 0 ? target : currentPosition() + target;
                        // A seek takes effect at once, with no SEEKING state pushed first; when
                        // the duration is 0 only negative targets are refused.
                        if (to < 0 || (duration > 0 && to > duration)) {
                            throw error(MediaPlayerErrorCode.ILLEGAL_ARGUMENT, "Position " + to + " is outside the media");
                        }
                        position = to;
                        playingSince = System.currentTimeMillis();
                        pushStatus();
                        break;
                    case "getStatus":
                        record("getStatus");
                        success = status();
                        break;
                    case "getPosition":
                        record("getPosition");
                        success = currentPosition();
                        break;
                    case "getDuration":
                        record("getDuration");
                        requireSource();
                        success = duration;
                        break;
                    case "getMediaInfo":
                        record("getMediaInfo");
                        requireSource();
                        success = info;
                        break;
                    case "addStatusCallback":
                        record("addStatusCallback");
                        callbacks.add((DeviceCallback) args.get((short) 1));
                        break;
                    case "removeStatusCallback":
                        record("removeStatusCallback");
                        DeviceCallback gone = (DeviceCallback) args.get((short) 1);
                        callbacks.removeIf(callback -> callback.getCallbackService().getSid().equals(gone.getCallbackService().getSid()));
                        break;
                    default:
                        TApplicationException unknown = new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                                "Invalid method name: '" + call.name + "'");
                        in.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
                        unknown.write(in);
                        in.writeMessageEnd();
                        in.getTransport().flush();
                        return;
                }
            } catch (MediaPlayerException e) {
                failure = e;
            }
        }
        in.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
        in.writeStructBegin(new TStruct(call.name + "_result"));
        if (success instanceof Long) {
            in.writeFieldBegin(new TField("success", TType.I64, (short) 0));
            in.writeI64((Long) success);
            in.writeFieldEnd();
        } else if (success instanceof PlayerStatus || success instanceof MediaInfo) {
            in.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            if (success instanceof PlayerStatus) {
                ((PlayerStatus) success).write(in);
            } else {
                ((MediaInfo) success).write(in);
            }
            in.writeFieldEnd();
        }
        if (failure != null) {
            in.writeFieldBegin(new TField("ue", TType.STRUCT, (short) 1));
            failure.write(in);
            in.writeFieldEnd();
        }
        in.writeFieldStop();
        in.writeStructEnd();
        in.writeMessageEnd();
        in.getTransport().flush();
    }

    /**
     * The media info and duration come from the metadata it is given ("title", "artist", "album",
     * "duration" in milliseconds); without a title, the last part of the source names the media.
     */
    private void describe(String source, String metadata) {
        info = new MediaInfo();
        info.title = field(metadata, "title");
        info.artist = field(metadata, "artist");
        info.album = field(metadata, "album");
        if (info.title == null) {
            info.title = source.substring(source.lastIndexOf('/') + 1);
        }
        String length = field(metadata, "duration");
        // The duration comes only from the caller's metadata, never from the media, so a source
        // set without a "duration" field has duration 0, which turns off the end of playing and
        // the upper bound of seek.
        duration = length == null ? 0 : Long.parseLong(length);
    }

    private static String field(String json, String key) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** Tells every status callback of the status now, each over its own connection to the callback's device. */
    public synchronized void pushStatus() {
        PlayerStatus status = status();
        for (DeviceCallback callback : callbacks) {
            pushes.execute(() -> push(callback, status));
        }
    }

    private void push(DeviceCallback callback, PlayerStatus status) {
        Route route = (Route) callback.getDevice().getRoutes().get("inet");
        try (Socket socket = new Socket(route.ipv4, route.unsecurePort)) {
            String request = "POST /whisperlink HTTP/1.0\r\n"
                    + "x-amzn-dev-uuid: " + device.getUuid() + "\r\n"
                    + "x-amzn-dev-name: " + name + "\r\n"
                    + "x-amzn-dev-type: " + device.getDeviceType() + "\r\n"
                    + "x-amzn-svc-uuid: " + callback.getCallbackService().getSid() + "\r\n"
                    + "x-amzn-svc-version: 1\r\n"
                    + "x-amzn-channel: inet\r\n"
                    + "x-amzn-connection-id: " + UUID.randomUUID() + "\r\n\r\n";
            socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().flush();
            String answer = readHeaders(socket.getInputStream()).get("");
            if (!answer.contains(" 200 ")) {
                throw new IOException(answer);
            }
            TProtocol out = new TBinaryProtocol(new TIOStreamTransport(socket.getInputStream(), socket.getOutputStream()));
            out.writeMessageBegin(new TMessage("onStatusChange", TMessageType.ONEWAY, 0));
            out.writeStructBegin(new TStruct("onStatusChange_args"));
            out.writeFieldBegin(new TField("uuid", TType.STRING, (short) 1));
            out.writeString(device.getUuid());
            out.writeFieldEnd();
            out.writeFieldBegin(new TField("status", TType.STRUCT, (short) 2));
            status.write(out);
            out.writeFieldEnd();
            out.writeFieldBegin(new TField("position", TType.I64, (short) 3));
            out.writeI64(status.position);
            out.writeFieldEnd();
            out.writeFieldStop();
            out.writeStructEnd();
            out.writeMessageEnd();
            out.getTransport().flush();
        } catch (IOException | TException e) {
            System.out.println(name + ": push failed: " + e.getMessage());
        }
    }

    public static void main(String[] args) throws IOException {
        String name = "Player";
        int port = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--name": name = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        PlayerStandIn player = new PlayerStandIn(name).start(port);
        player.print = true;
        System.out.println(name + " (" + player.device.getUuid() + ") answers on 127.0.0.1:" + player.port() + " and announces itself by mDNS");
    }
}
