package mdnsutil;

import java.net.Inet4Address;
import java.util.HashMap;

import javax.jmdns.ServiceInfo;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import mdns.MdnsRecord;

/**
 * Reads a resolved mDNS announcement back into the device and the service it describes: the
 * record's name gives the service id and the device uuid, the TXT attributes the rest (as
 * services.ServiceUtils writes them), and the address and port the device's "inet" route.
 */
public class ServiceInfoConverter {
    public final ServiceInfo info;
    public final MdnsRecord record;

    public ServiceInfoConverter(ServiceInfo info, MdnsRecord record) {
        this.info = info;
        this.record = record;
    }

    public static boolean isValidSequence(int sequence) {
        // Zero is valid; only negative sequences are not.
        return sequence >= 0;
    }

    /**
     * A missing or non-numeric value gives the fallback: "12" gives 12, "x" gives 0.
     */
    private int number(String key, int fallback) {
        String value = info.getPropertyString(key);
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The announcing device, or null when the record or its address is missing. */
    public Device getDevice() {
        // A device needs at least one IPv4 address to build its route.
        if (record == null || info == null || info.getInet4Addresses().length == 0) {
            return null;
        }
        Device device = new Device();
        device.uuid = record.getUuid();
        device.friendlyName = info.getPropertyString("n");
        device.deviceType = number("t", 0);
        Route route = new Route();
        // Only the first IPv4 address is used; others are ignored.
        Inet4Address address = info.getInet4Addresses()[0];
        route.ipv4 = address.getHostAddress();
        // The announced port becomes the unsecure port; no secure port is set.
        route.setUnsecurePort(info.getPort());
        device.setRoutes(new HashMap());
        device.putToRoutes("inet", route);
        return device;
    }

    /** The announced service, or null when the record is missing. */
    public Description getDescription() {
        if (record == null || info == null) {
            return null;
        }
        Description description = new Description();
        description.sid = record.getServiceId();
        description.accessLevel = number("a", 0);
        description.security = number("s", 0);
        description.flags = number("f", 0);
        // Cast to short, a version beyond the short range wraps: 70000 becomes 4464.
        description.setVersion((short) number("v", 0));
        return description;
    }
}
