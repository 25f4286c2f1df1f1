/*
 * Walks an XML pull parser from its current event to the end of the document. Each service or
 * dialService start tag becomes a ClientConfig, which the factory turns into a service added to
 * dialServices or services. Other tags and events are passed over. Both lists only grow, since
 * parse never clears them.
 */
package app.services;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import app.discovery.ExporterDescriptor;
import app.discovery2.ChannelType;
import app.discovery2.EncryptionType;
import app.discovery2.Visibility;
import app.platform.ClientConfig;
import app.platform.ServiceFactory;

/**
 * The services an app hosts, read from the XML its manifest names: each {@code <service>} or
 * {@code <dialService>} element gives a service id ({@code sid}), its access levels, security and
 * flags (names, separated by "|"), its version and its app data.
 */
public class ServiceRegistry {
    public final Context context;
    public final ServiceFactory factory;
    public final List<ExporterDescriptor> services = new ArrayList<>();
    public final List<ExporterDescriptor> dialServices = new ArrayList<>();

    public ServiceRegistry(Context context, ServiceFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public void parse(XmlResourceParser parser, String packageName) throws Exception {
        // Starting from getEventType means a parser already on a start tag has that tag handled
        // too.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            boolean dial = "dialService".equals(parser.getName());
            if (!dial && !"service".equals(parser.getName())) {
                continue;
            }
            ClientConfig config = new ClientConfig();
            config.context = context;
            config.appId = parser.getAttributeValue(null, "sid");
            config.token = parser.getAttributeValue(null, "appData");
            String version = parser.getAttributeValue(null, "version");
            // Short.valueOf throws on text that is not a number or is out of range, such as
            // "40000"; parse then stops, and services added before keep their place.
            config.port = version == null ? null : Short.valueOf(version);
            // Names are appended to the list the config already holds, in attribute order.
            List levels = config.serviceClasses;
            for (String name : names(parser.getAttributeValue(null, "accessLevel"))) {
                levels.add(Visibility.findByName(name));
            }
            List security = config.channelClasses;
            for (String name : names(parser.getAttributeValue(null, "security"))) {
                security.add(EncryptionType.findByName(name));
            }
            List flags = config.plugins;
            for (String name : names(parser.getAttributeValue(null, "flags"))) {
                flags.add(ChannelType.findByName(name));
            }
            (dial ? dialServices : services).add(factory.createService(config));
        }
    }

    private static String[] names(String value) {
        // Example: "a|b" gives a and b, "a||b" gives a, an empty name and b, and null or "" gives
        // no names.
        return value == null || value.isEmpty() ? new String[0] : value.split("\\|");
    }
}
