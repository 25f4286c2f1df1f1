package device.info;

import app.util.EncryptionUtil;
import app.util.Log;
import app.util.StringUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class DeviceUtil {
  public static String tag = DeviceUtil.class.getSimpleName();
  public static final String[] tvModelNames = { "soho", "apollo", "thor", "ariel", "full_ariel", "saturn", "thebes", "ford" };
  public static final String[] kodiakModels = { "kodiak" };
  public static final String[] legacyKodiakModels = { "kodiak" };

  /**
   * Returns at most the first 12 characters of the hashed name, or null if the name is empty.
   */
  public static String toSafeName(String name) {
    String out = null;

    // An empty or null name gives null, never an empty string.
    if (!StringUtil.isBlank(name)) {
      out = EncryptionUtil.hashString(name);
      int end = out.length();

      // Clamping to the real length keeps substring from throwing when the hash is shorter than 12
      // characters.
      if (end > 12) {
        end = 12;
      }

      out = out.substring(0, end);
    } else {
      out = null;
    }

    return out;
  }

  /**
   * Gets the first IPv4 address that is neither loopback nor link-local of an interface whose
   * name matches the given pattern
   *
   * @return ip address as a string or null if none
   */
  public static String getIpAddressForInterface(String intfName) {
    String out = null;

    try {
      // Interfaces come back in the order the platform gives, so "first" means first in that
      // order, not the best match.
      for (Enumeration<NetworkInterface> iter = NetworkInterface.getNetworkInterfaces(); iter
        .hasMoreElements();) {
        NetworkInterface intf = iter.nextElement();
        String tmpName = intf.getName();

        // The argument is a regular expression matched against the whole name, not a plain name to
        // compare.
        if (!StringUtil.isBlank(tmpName) && tmpName.matches(intfName)) {

          for (Enumeration<InetAddress> addresses = intf.getInetAddresses(); addresses.hasMoreElements();) {
            InetAddress a = addresses.nextElement();

            // Only IPv4 is returned; an interface that has only IPv6 or link-local addresses is
            // passed over.
            if (!a.isLoopbackAddress()
              && !a.isLinkLocalAddress()
              && (a instanceof Inet4Address)) {
              out = a.getHostAddress();

              Log.debug(tag, "ip address=" + out);
              return out;
            }
          }

        }

      }
    } catch (SocketException e) {
      Log.errorWithError(tag, "getLocalIPAddress() failed", e);
    } catch (NullPointerException npe) {
      Log.errorWithError(tag, "getLocalIPAddress() failed", npe);
    }

    return out;
  }

  /**
   * Checks for a local ip address using the default interface pattern, unless the system property
   * devicelink.address names the address to use
   */
  public static String getLocalIpAddress() {
    String configured = System.getProperty("devicelink.address");
    if (!StringUtil.isBlank(configured)) {
      return configured;
    }
    // Case-insensitive, so names starting with "wlan", "eth", "WLAN" and similar all match.
    return getIpAddressForInterface("(?i)(wlan|eth).*");
  }

  /**
   * Each byte becomes two lowercase hex digits joined by colons, so {0x0A, -1} gives "0a:ff". A
   * null array gives null, and an empty array gives "".
   */
  public static String formatMacAddress(byte[] bytes) {
    String out = null;

    if (bytes != null) {
      StringBuilder b = new StringBuilder();

      for (byte ch : bytes) {
        if (b.length() > 0) {
          b.append(':');
        }

        // %02x on a byte uses its unsigned value, so -1 prints as "ff", not a negative number.
        b.append(String.format("%02x", ch));
      }

      out = b.toString();
    }

    return out;
  }
}// end class
