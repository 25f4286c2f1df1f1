/*
 * Merges freshly discovered data for a device into an existing Device record and reports whether
 * anything changed. updateDeviceInfo copies the top-level fields and then calls
 * updateExtendedInfo, which copies the extended fields and hands the capability dictionary to
 * updateCapabilities. Each level returns a boolean, and the caller ORs it into its own flag so
 * that a change at any depth is reported. Routes are merged separately, through updateRouteEntry
 * and updateRouteFields. setCapabilityValue writes or removes a single dictionary entry, and
 * findDeviceByCdsId looks a device up by identifier. Target objects are mutated in place.
 */
package app.util;

import app.discovery2.Device;
import app.discovery2.Dictionary;
import app.discovery2.ExtendedInfo;
import app.discovery2.Route;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DeviceUtils {
    /**
     * looks for a device with a matching cdsId, in a List<Device>
     *
     * @param listD a list of devices
     * @param cdsId CDS Identifier to match on
     *
     */
    public static Device findDeviceByCdsId(List<Device> listD, String cdsId) {
        // Stays null, and is returned as null, when the id is blank, the list is empty or nothing
        // matches.
        Device rvDev = null;
        // The blank check runs first, so a blank cdsId returns before listD is touched; otherwise
        // listD must be non-null because size() is called on it.
        if (!StringUtil.isBlank(cdsId) && (listD.size() != 0)){
            for (Device listDev: listD) {
                String cdsIdTmp = listDev.getCdsId();
                // The match ignores case, and devices with a blank id are skipped; break keeps the
                // first match when several devices share an id.
                if (!StringUtil.isBlank(cdsIdTmp) && cdsId.equalsIgnoreCase(cdsIdTmp)) {
                    rvDev = listDev;
                    Log.debug("WPDeviceUtil", "Found CdsId in list:" + WhisperLinkUtil.summarizeDevice(rvDev));
                    break;
                }
            }
        }
        return rvDev;
    }

    /**
     * A non-null value stores or overwrites the key, and a null value removes it; the previous
     * value is returned. For example, setting "x" to "1" and then to "2" returns "1"; setting it
     * to null afterwards returns "2".
     */
    public static String setCapabilityValue(Device device, String key, String value) {
        // Rejected even on the removal path, before the device is touched.
        if (key == null) {
            throw new IllegalArgumentException("key is null");
        }
        String oldValue = null;
        if (value != null) {

            // Each missing level (ExtendedInfo, Dictionary, entries map) is created and attached
            // to its parent before descending, so the final put lands in a map the device actually
            // reaches.
            ExtendedInfo info = device.getExInfo();
            if (info == null) {
                info = new ExtendedInfo();
                device.setExInfo(info);
            }

            Dictionary dictionary = info.getDictionary();
            if (dictionary == null) {
                dictionary = new Dictionary();
                info.setDictionary(dictionary);
            }

            Map<String, String> dictEntries = dictionary.getEntries();
            if (dictEntries == null) {
                dictEntries = new HashMap<String, String>();
                dictionary.setEntries(dictEntries);
            }
            oldValue = dictEntries.put(key, value);
        } else {
            // Removal never creates containers; if any level is missing there is nothing to
            // remove, and null is returned.
            ExtendedInfo info = device.getExInfo();
            if (info != null) {
                Dictionary dictionary = info.getDictionary();
                if (dictionary != null) {
                    Map<String, String> dictEntries = dictionary.getEntries();
                    if (dictEntries != null) {
                        oldValue = dictEntries.remove(key);
                    }
                }
            }
        }
        return oldValue;
    }

    /**
     * Merges from's capability dictionary into to's and returns true only if to was modified; from
     * itself is not changed here.
     */
    public static boolean updateCapabilities(ExtendedInfo to,
                                      ExtendedInfo from) {

        Dictionary dictionary;
        boolean changed = false;

        Map<String, String> newDicEntries =
                ((from.getDictionary()) != null) ?
                        from.getDictionary().getEntries() :
                        null;

        // A missing or empty incoming dictionary leaves the old one untouched, so this path can
        // never clear existing capabilities.
        if (newDicEntries == null || newDicEntries.isEmpty()) {
            Log.debug( "WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.");

        } else {
            // Dictionary entries for new Device object
            dictionary     = to.getDictionary();
            Map<String, String> dicEntries = (dictionary != null) ? dictionary.getEntries() : null;
            if ((dicEntries == null) || (dicEntries.isEmpty())) {
                Log.debug( "WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.");
                // When the old dictionary is missing or empty, the incoming Dictionary object is
                // set on to as a whole instead of copying entries one by one.
                to.setDictionary(from.getDictionary());

                changed = true;
            } else {

                // Only keys present in the new dictionary are visited, so keys held only by the
                // old one survive. For example, with old {a:1,b:2} and new {a:1,c:3}, only c goes
                // to addEntry, and b is left alone.
                for (String key : newDicEntries.keySet()) {
                    String newValue = newDicEntries.get(key);
                    String oldValue = dicEntries.get(key);
                    if (!StringUtil.equalsOrBothEmpty(oldValue, newValue)) {
                        dictionary.addEntry(key, newValue);
                        Log.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: updating value for key=" + key + " from=" + oldValue + " to=" + newValue);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * With a null new ExInfo the old one is kept; with a null old ExInfo the new object is set on
     * oldDevice; otherwise the fields are compared one by one.
     */
    public static boolean updateExtendedInfo(Device oldDevice, Device newDevice) {
        boolean changed = false;
        if (newDevice.getExInfo() == null) {
            Log.debug("WPDeviceUtil", "updateDeviceExtendedInfo: new ExInfo is null, keeping old.");
        } else if (oldDevice.getExInfo() == null) {
            Log.debug("WPDeviceUtil", "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.");
            oldDevice.setExInfo(newDevice.getExInfo());
            changed = true;
        } else {
            ExtendedInfo to = oldDevice.getExInfo();
            ExtendedInfo from = newDevice.getExInfo();
            // Each field is taken from the new info whenever StringUtil.equalsOrBothEmpty reports
            // a difference, whatever the new value is.
            if (!StringUtil.equalsOrBothEmpty(to.getManufacturer(), from.getManufacturer())) {
                to.setManufacturer(from.getManufacturer());

                changed = true; // property changed
            }

            if (!StringUtil.equalsOrBothEmpty(to.getModel(), from.getModel())) {
                to.setModel(from.getModel());

                changed = true; // property changed
            }

            if (!StringUtil.equalsOrBothEmpty(to.getSerial(), from.getSerial())) {
                to.setSerial(from.getSerial());

                changed = true; // property changed
            }

            if (!StringUtil.equalsOrBothEmpty(to.getFirmware(), from.getFirmware())) {
                to.setFirmware(from.getFirmware());

                changed = true; // property changed
            }

            if (!StringUtil.equalsOrBothEmpty(to.getLocation(), from.getLocation())) {
                to.setLocation(from.getLocation());

                changed = true; // property changed
            }

            if (!StringUtil.equalsOrBothEmpty(to.getRevision(), from.getRevision())) {
                to.setRevision(from.getRevision());

                changed = true; // property changed
            }

            // updateCapabilities is evaluated as the left operand, so it runs whether or not a
            // field above already changed.
            changed = updateCapabilities(to, from) | changed;
        }

        return changed;
    }

    /**
     * Updates the destination device with the updatable properties of the source device.
     *
     * @param to the destination device to copy properties to.
     * @param from the source device to copy properties from.
     *
     * @return true if there was an update
     */
    public static boolean updateDeviceInfo(Device to, Device from) {

        boolean changed = false;

        // If either device is null, nothing is touched and false is returned.
        if (to != null && from != null) {

            // Name
            if (!StringUtil.equalsOrBothEmpty(to.getFriendlyName(), from.getFriendlyName())) {
                to.setFriendlyName(from.getFriendlyName());
                changed = true;
            }

            // Account Hint
            if (!StringUtil.equalsOrBothEmpty(to.getAccountHint(), from.getAccountHint())) {
                to.setAccountHint(from.getAccountHint());
                changed = true;
            }

            // Family Hint
            if (!StringUtil.equalsOrBothEmpty(to.getFamilyHint(), from.getFamilyHint())) {
                to.setFamilyHint(from.getFamilyHint());
                changed = true;
            }

            // Device Type
            if (to.getDeviceType() != from.getDeviceType()) {
                to.setDeviceType(from.getDeviceType());
                changed = true;
            }

            // ExInfo, including caps
            changed = updateExtendedInfo(to, from) | changed;
        }

        return changed;
    }


    /**
     * hasRoute says whether the new device reports a route under routeKey. Together with whether
     * oldDevice already has one, it selects merge, insert, remove or no-op; the return value is
     * true only when oldDevice's routes changed.
     */
    public static boolean updateRouteEntry(Device oldDevice, Device newDevice, final String routeKey, final boolean hasRoute) {

        Map<String, Route> routes = oldDevice.getRoutes();
        // A null routes map counts as having no entry for the key.
        final boolean hasOldRouteEntry = (routes != null) && oldDevice.getRoutes().containsKey(routeKey);
        if (hasRoute) {
            if (hasOldRouteEntry) {
                // we have both new and old route updates
                return updateRouteFields((Route)oldDevice.routes.get(routeKey), (Route)newDevice.routes.get(routeKey));
            } else {
                // new route just put the whole thing in
                final Route newRoute = (Route) newDevice.routes.get(routeKey);
                // hasRoute is true but newDevice holds no route under the key, so nothing is
                // inserted.
                if (newRoute != null) {
                    // Stores newRoute.deepCopy() rather than the new device's own Route instance.
                    oldDevice.putToRoutes(routeKey, newRoute.deepCopy());
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // The new device no longer reports this route, so an existing entry is removed.
            if (hasOldRouteEntry) {
                // going to lose this route
                oldDevice.routes.remove(routeKey);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Null or blank addresses and URI in newRoute never clear the old values. Ports have no such
     * guard and are copied whenever they differ.
     */
    public static boolean updateRouteFields(Route oldRoute, Route newRoute) {

        boolean changed = false;
        if (newRoute != null && oldRoute != null) {

            // equals is called on the new value, so a null old value simply counts as different.
            if (newRoute.ipv4 != null && !newRoute.ipv4.equals(oldRoute.ipv4)) {
                oldRoute.ipv4 = newRoute.ipv4;
                changed = true;
            }

            if (newRoute.ipv6 != null && !newRoute.ipv6.equals(oldRoute.ipv6)) {
                oldRoute.ipv6 = newRoute.ipv6;
                changed = true;
            }

            if (newRoute.hardwareAddr != null && !newRoute.hardwareAddr.equals(oldRoute.hardwareAddr)) {
                oldRoute.hardwareAddr = newRoute.hardwareAddr;
                changed = true;
            }


            if (newRoute.getUnsecurePort() != oldRoute.getUnsecurePort()) {
                oldRoute.setUnsecurePort(newRoute.getUnsecurePort());
                changed = true;
            }

            if (newRoute.getSecurePort() != oldRoute.getSecurePort()) {
                oldRoute.setSecurePort(newRoute.getSecurePort());
                changed = true;
            }

            if (!StringUtil.isBlank(newRoute.getUri()) && !newRoute.getUri().equals(oldRoute.getUri())) {
                oldRoute.setUri(newRoute.getUri());
                changed = true;
            }
        } else {
            // If either route is null, nothing is updated and false is returned.
            Log.debug("WPDeviceUtil", "Routes are not complete.");
            changed = false;
        }

        return changed;
    }
}
