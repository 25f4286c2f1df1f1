/*
 * Holds one saved TV's fields. The Task table's DAO reads and writes these fields directly, and
 * other code sets them through the setters; the name accessors map to friendlyName.
 */
package db;

/**
 * A TV the user connected to: one row of the Task table.
 */
public class SavedDevice {
    /**
     * Stays 0 until the row is stored: inserts bind 0 as NULL, and deletes match rows by this
     * value.
     */
    public int id;
    public String ipAddress;
    public String friendlyName;
    public String modelName;
    public String modelNumber;
    public String lastKnownIPAddress;
    public String lastSeenOnWifi;
    public long lastConnected;
    public long lastDetection;

    /**
     * Reads friendlyName, the column that findByName matches against.
     */
    public String getName() {
        return friendlyName;
    }

    public void setName(String name) {
        this.friendlyName = name;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setLastKnownIpAddress(String lastKnownIPAddress) {
        this.lastKnownIPAddress = lastKnownIPAddress;
    }

    public void setLastSeenOnWifi(String lastSeenOnWifi) {
        this.lastSeenOnWifi = lastSeenOnWifi;
    }

    /**
     * The DAO stores this value as a long; it is not checked or converted.
     */
    public void setLastConnected(long lastConnected) {
        this.lastConnected = lastConnected;
    }

    public void setLastDetection(long lastDetection) {
        this.lastDetection = lastDetection;
    }
}
