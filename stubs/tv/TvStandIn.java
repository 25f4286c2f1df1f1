// Stand-in for a TV that speaks Roku's External Control Protocol (ECP), on this machine only: it
// answers SSDP searches for "roku:ecp" on a UDP port of 127.0.0.1 and serves its device
// description, its app list, keypresses and launches over HTTP. It records each keypress and
// launch it receives; started from the command line it also prints them.
//
//   java -cp target/classes tv.TvStandIn --name "Living Room" --ssdp-port 19001 --http-port 18061 \
//       --app 12=Netflix --app 837=YouTube
package tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TvStandIn {
    public final String name;
    public final String model;
    public final String modelNumber;
    /** App id to app name. */
    public final Map<String, String> apps;
    /** Each keypress and launch received, as "keypress/Home" or "launch/12". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public boolean print;
    public DatagramSocket ssdp;
    public HttpServer http;

    public TvStandIn(String name, String model, String modelNumber, Map<String, String> apps) {
        this.name = name;
        this.model = model;
        this.modelNumber = modelNumber;
        this.apps = apps;
    }

    /** Starts answering; port 0 takes a free port. */
    public TvStandIn start(int ssdpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        Thread thread = new Thread(this::answerSearches, "tv-ssdp");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int ssdpPort() {
        return ssdp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Stops answering, as a TV that is switched off. */
    public void stop() {
        ssdp.close();
        http.stop(0);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (search.startsWith("M-SEARCH") && (search.contains("roku:ecp") || search.contains("ssdp:all"))) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCache-Control: max-age=3600\r\nST: roku:ecp\r\n"
                            + "LOCATION: http://127.0.0.1:" + httpPort() + "/\r\nUSN: uuid:roku:ecp:" + modelNumber + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII);
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed, or one bad packet
            }
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = null;
        if (method.equals("GET") && path.equals("/")) {
            // The description holds only the device type, friendly name, manufacturer, model name
            // and model number, while a real Roku device's description also carries fields such as
            // its serial number and UDN.
            body = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:roku-com:device:player:1-0</deviceType><friendlyName>" + escape(name)
                    + "</friendlyName><manufacturer>Roku</manufacturer><modelName>" + escape(model)
                    + "</modelName><modelNumber>" + escape(modelNumber) + "</modelNumber></device></root>";
        } else if (method.equals("GET") && path.equals("/query/apps")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>");
            for (Map.Entry<String, String> app : apps.entrySet()) {
                xml.append("<app id=\"").append(escape(app.getKey())).append("\" type=\"appl\">")
                        .append(escape(app.getValue())).append("</app>");
            }
            body = xml.append("</apps>").toString();
        } else if (method.equals("POST") && (path.startsWith("/keypress/") || path.startsWith("/launch/"))) {
            received.add(path.substring(1));
            if (print) {
                System.out.println(name + ": " + path.substring(1));
            }
            body = "";
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        String name = "TV";
        String model = "ECP TV";
        String number = "0000X";
        int ssdpPort = 1900;
        int httpPort = 8060;
        Map<String, String> apps = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--name": name = args[i + 1]; break;
                case "--model": model = args[i + 1]; break;
                case "--number": number = args[i + 1]; break;
                case "--ssdp-port": ssdpPort = Integer.parseInt(args[i + 1]); break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--app": apps.put(args[i + 1].split("=", 2)[0], args[i + 1].split("=", 2)[1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        TvStandIn tv = new TvStandIn(name, model, number, apps).start(ssdpPort, httpPort);
        tv.print = true;
        System.out.println(name + " answers SSDP on 127.0.0.1:" + tv.ssdpPort() + " and ECP on http://127.0.0.1:" + tv.httpPort() + "/");
    }
}
