package filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.discovery2.Device;

/**
 * What an endpoint-discovery subscriber looks for, as the map it sent: the service id ("sid"),
 * optionally one device ("deviceUuid"), the transports to prefer and to search actively
 * (comma-separated "preferredTransports", "activeTransports"), and the flags "timedSearch",
 * "passive" and "sameAccount" ("true" when set).
 */
public class DiscoveryFilter {
    public final Map<String, String> map;
    public final List<String> preferredTransports;

    public DiscoveryFilter(Map filter) {
        // The filter is copied, so later changes to the caller's map are not seen here. A null
        // filter throws NullPointerException.
        this.map = Collections.unmodifiableMap(new HashMap<String, String>(filter));
        // Parsed once and handed out as the same list, so a caller's reordering persists and shows
        // on later calls.
        this.preferredTransports = list("preferredTransports");
    }

    private List<String> list(String key) {
        String value = map.get(key);
        // "a,b" gives [a, b], but "a, b" gives [a, " b"] with the space kept. Trailing commas are
        // dropped, and a missing or empty value gives an empty list. Each call returns a new list.
        return value == null || value.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
    }

    /** The service id looked for. */
    public String getKey() {
        return map.get("sid");
    }

    public Map toMap() {
        return map;
    }

    /** Whether one device is named. */
    public boolean isExplicit() {
        return map.get("deviceUuid") != null;
    }

    /** A filter that names one device stays unresolved: it keeps the search for it going. */
    public boolean isResolved() {
        return !isExplicit();
    }

    public boolean matchesExplicit(Device device, Device localDevice) {
        // Only for an explicit filter; without "deviceUuid" this throws NullPointerException.
        return device != null && map.get("deviceUuid").equals(device.getUuid());
    }

    /** Any device but this one, of the same account when the filter asks for it. */
    public boolean matchesDefault(Device device, Device localDevice) {
        // A device with the local device's uuid never matches, while a device with a null uuid
        // can.
        if (device == null || (localDevice != null && device.getUuid() != null && device.getUuid().equals(localDevice.getUuid()))) {
            return false;
        }
        // When the local device or its account hint is unknown, the account check passes.
        return !isSameAccount() || localDevice == null || localDevice.getAccountHint() == null
                || localDevice.getAccountHint().equals(device.getAccountHint());
    }

    /** The preferred transports; the caller may reorder them. */
    public List<String> getPreferredTransports() {
        return preferredTransports;
    }

    public List<String> getActiveTransports() {
        return list("activeTransports");
    }

    public boolean isTimedSearch() {
        // Only "true", in any case, sets the flag; a missing key gives false.
        return Boolean.parseBoolean(map.get("timedSearch"));
    }

    public boolean isPassive() {
        return Boolean.parseBoolean(map.get("passive"));
    }

    public boolean isSameAccount() {
        return Boolean.parseBoolean(map.get("sameAccount"));
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash use only the map, so reordering the preferred transports does not
        // change them.
        return other instanceof DiscoveryFilter && map.equals(((DiscoveryFilter) other).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        return "DiscoveryFilter" + map;
    }
}
