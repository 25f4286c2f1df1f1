/*
 * Holds four availability flags for network transports and answers whether a named transport can
 * be used. isTransportEnabled maps a transport name onto one flag, and the copy constructor
 * duplicates all four flags into an independent instance.
 */
package app.util;

public class NetworkState {
    public boolean mobilePref = false;
    public boolean bluetooth = false;
    public boolean wifiEth = false;
    public boolean wifiEthMobile = false;

    public NetworkState()  {}

    /**
     * copy constructor of NetworkState.
     */
    public NetworkState(NetworkState o) {
        // Copies the fields one by one; a null argument throws a NullPointerException.
        mobilePref = o.mobilePref;
        bluetooth = o.bluetooth;
        wifiEth = o.wifiEth;
        wifiEthMobile = o.wifiEthMobile;
    }

    public boolean isBluetooth() { return bluetooth; }

    public boolean isMobilePref() { return mobilePref; }

    /**
     * Return if the passed in transport type is available.
     * @param transportType transport type string.
     * @return true if transport is available.
     * */
    public boolean isTransportEnabled(String transportType) {
        // 'cloud' checks wifiEthMobile, 'inet' checks wifiEth and 'bt' checks bluetooth.
        // mobilePref is never consulted, and any other name, including null, gives false.
        if ("cloud".equals(transportType)) {
            return isWifiEthMobile();
        } else if ("inet".equals(transportType)) {
            return isWifiEth();
        } else if ("bt".equals(transportType)) {
            return isBluetooth();
        }
        return false;
    }

    public boolean isWifiEth() { return wifiEth; }

    public boolean isWifiEthMobile() { return wifiEthMobile; }

    public void setBluetooth(boolean bluetooth) { this.bluetooth = bluetooth; }

    public void setMobilePref(boolean mobilePref) { this.mobilePref = mobilePref; }

    public void setWifiEth(boolean wifiEth) { this.wifiEth = wifiEth; }

    public void setWifiEthMobile(boolean wifiEthMobile) { this.wifiEthMobile = wifiEthMobile; }

    @Override
    public String toString() {
        // For example, with all flags off the result is 'WifiEth = false WifiEthMobile = false BT
        // = false MobilePref = false'.
        return "WifiEth = " + this.isWifiEth() + " WifiEthMobile = " + this.isWifiEthMobile()
                + " BT = " + this.isBluetooth() + " MobilePref = " + this.isMobilePref();
    }
}
