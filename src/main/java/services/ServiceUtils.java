package services;

import java.util.HashMap;
import java.util.Map;

import app.discovery2.Description;
import app.discovery2.Device;
import mdns.MdnsRecord;

/**
 * How this device announces a service over mDNS: the service name (sid:uuid:hash:revision), its
 * revision, and the TXT attributes that describe the device and the service.
 */
public final class ServiceUtils {

    public static int initialRevision() {
        return 0;
    }

    /** The next revision, wrapping back to the first past the largest. */
    public static int nextRevision(int revision) {
        // E.g. Integer.MAX_VALUE goes back to 0 instead of overflowing to a negative number.
        return revision == Integer.MAX_VALUE ? initialRevision() : revision + 1;
    }

    public static String buildServiceName(String sid, String uuid, String hash, int revision) {
        return MdnsRecord.buildServiceName(sid, uuid, hash, revision);
    }

    /** The mDNS subtype of the announcements; none. */
    public static String getSubtype() {
        return "";
    }

    /**
     * The TXT attributes: the transport ("tr"), the device's name and type ("n", "t"), and the
     * service's access level, security, flags and version ("a", "s", "f", "v").
     */
    public static Map<String, String> buildTxtAttributes(String transport, String extra, Device device, Description description) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("tr", transport);
        // "n" is left out when the device has no friendly name.
        if (device.friendlyName != null) {
            attributes.put("n", device.friendlyName);
        }
        // "t", "a", "s", "f" and "v" are always present, written as decimal numbers.
        attributes.put("t", Integer.toString(device.deviceType));
        attributes.put("a", Integer.toString(description.accessLevel));
        attributes.put("s", Integer.toString(description.security));
        attributes.put("f", Integer.toString(description.flags));
        attributes.put("v", Short.toString(description.version));
        // "x" is added only for a non-null extra.
        if (extra != null) {
            attributes.put("x", extra);
        }
        return attributes;
    }
}
