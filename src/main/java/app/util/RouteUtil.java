package app.util;

import app.discovery2.Route;

public abstract class RouteUtil {
    private static final String TAG = "RouteUtil";

    /**
     * Construct the uri for this inet route. The uri format is
     * "uri:urn:inet-endpoint:ssid:{ssid}:mac:{mac}:ipv4:{ip}:unsec:{unsec-port#}:sec:{sec-port#}".
     * Note: "\" and ":" may appear in the ssid, so need to escape them before constructing
     * uri.
     */
    public static String buildInetRouteUri(Route route, String localSsid) {
        // Needs an IPv4 address and at least one set, non-negative port; the other port may be
        // unset and is still written.
        if (route == null || !route.isSetIpv4()
                || (!(route.isSetUnsecurePort() && route.getUnsecurePort() >= 0)
                        && !(route.isSetSecurePort() && route.getSecurePort() >= 0))) {
            Log.info(TAG, "Incomplete or null inet route");
            return null;
        }

        // Escaped first so a blank check applies to the final value; null becomes null and is
        // rejected.
        String localAuraSid = escapeSsid(localSsid);
        if (StringUtil.isBlank(localAuraSid)) {
            Log.info(TAG, "Invalid local SSID");
            return null;
        }
        // A null hardware address is written as "null".
        String mac = escapeSsid(route.getHardwareAddr());
        String ip = route.getIpv4();
        int unsecurePort = route.getUnsecurePort();
        int securePort = route.getSecurePort();
        Log.debug(TAG, "Created uri for local inet route");
        return "uri:urn:inet-endpoint:ssid:" + localAuraSid + ":mac:" + mac + ":ipv4:" + ip
                + ":unsec:" + unsecurePort + ":sec:" + securePort;
    }

    /**
     * Escape '\' and ':' before constructing a URI.
     */
    public static String escapeSsid(String ssid) {
        if (ssid == null) {
            return null;
        }
        // Backslashes must be doubled before colons are escaped, otherwise the backslash added for
        // ':' would be doubled too.
        String ssidEscapedBackSlash = ssid.replaceAll("\\\\", "\\\\\\\\");
        return ssidEscapedBackSlash.replaceAll(":", "\\\\:");
    }
}
