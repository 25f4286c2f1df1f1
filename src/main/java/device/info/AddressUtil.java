/*
 * Turns an IP string and an optional hardware address into a Route, and tests interface names
 * against a wlan/eth prefix.
 */
package device.info;

import app.discovery2.Route;

import app.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

public abstract class AddressUtil {
  public static Route createAddress(String ip) {
    return createAddressFromHosts(null, ip);
  }

  public static Route createAddressFromHosts(String hardwareAddr, String ip) {
    Route a = null;
    String host4 = null;
    String host6 = null;

    if (ip != null) {
      // A string that is neither IPv4 nor IPv6 is ignored, leaving both host fields null.
      if (InetAddressUtils.isIPv4Address(ip)) {
        host4 = ip;
      } else if (InetAddressUtils.isIPv6Address(ip)) {
        host6 = ip;
      } else {
        // do nothing
      }
    }

    // A Route is built only when some value passes the blank check, so createAddress("bogus")
    // returns null.
    if (!StringUtil.isBlank(host4)
      || !StringUtil.isBlank(host6)
      || !StringUtil.isBlank(hardwareAddr)) {
      a = new Route();
      a.setHardwareAddr(hardwareAddr);
      a.setIpv4(host4);
      a.setIpv6(host6);
    }

    return a;
  }

  public static boolean isWifiInterface(String name) {
    // Case-insensitive prefix match: "ETH0" and "wlan1" pass, "rmnet0" does not.
    return (!StringUtil.isBlank(name) && name.matches("(?i)(wlan|eth).*"));
  }

}// end class
