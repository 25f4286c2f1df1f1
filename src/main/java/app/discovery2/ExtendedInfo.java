/*
 * A Thrift struct for a device's descriptive details: nine optional strings and a Dictionary of
 * capabilities, with field ids 1 to 10. read fills fields from a protocol, skipping unknown ids
 * and fields of the wrong type. write emits only the fields that are not null, in id order, so
 * nulls stay null through a round trip. Several pairs of accessors are aliases for one field. The
 * copy constructor carries over all ten fields, and isEqualTo compares all ten.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import thrift.TBase;

/**
 * A device's class, system, maker, model, versions and its dictionary of capabilities.
 */
public class ExtendedInfo implements TBase, Serializable {
    /**
     * These descriptors are used by write, and their ids must match the cases in read or written
     * fields will be skipped when read back.
     */
    public static final TField deviceClassField = new TField("deviceClass", TType.STRING, (short)1);
    public static final TField osNameField = new TField("osName", TType.STRING, (short)2);
    public static final TField manufacturerField = new TField("manufacturer", TType.STRING, (short)3);
    public static final TField modelNameField = new TField("modelName", TType.STRING, (short)4);
    public static final TField osVersionField = new TField("osVersion", TType.STRING, (short)5);
    public static final TField buildIdField = new TField("buildId", TType.STRING, (short)6);
    public static final TField serialNumberField = new TField("serialNumber", TType.STRING, (short)7);
    public static final TField brandField = new TField("brand", TType.STRING, (short)8);
    public static final TField locationField = new TField("location", TType.STRING, (short)9);
    /**
     * Capabilities is a nested struct, so its type is STRUCT unlike the nine strings.
     */
    public static final TField capabilitiesField = new TField("capabilities", TType.STRUCT, (short)10);

    /**
     * Any field may be null, and a null field is simply left out on the wire.
     */
    public String deviceClass;
    public String osName;
    public String manufacturer;
    public String modelName;
    public String osVersion;
    public String buildId;
    public String serialNumber;
    public String brand;
    public String location;
    public Dictionary capabilities;

    /**
     * Leaves every field null for read or the setters to fill.
     */
    public ExtendedInfo() {
    }

    /**
     * Sets the first six fields, leaving serialNumber, brand, location and capabilities null.
     */
    public ExtendedInfo(String deviceClass, String osName, String manufacturer, String modelName, String osVersion, String buildId) {
        this.deviceClass = deviceClass;
        this.osName = osName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.osVersion = osVersion;
        this.buildId = buildId;
    }

    public ExtendedInfo(ExtendedInfo other) {
        // Strings are immutable, so sharing them is enough.
        this(other.deviceClass, other.osName, other.manufacturer, other.modelName, other.osVersion, other.buildId);
        this.serialNumber = other.serialNumber;
        this.brand = other.brand;
        this.location = other.location;
        // Capabilities gets a new Dictionary built from the other's instead of the same reference,
        // and a null one stays null.
        if (other.capabilities != null) {
            this.capabilities = new Dictionary(other.capabilities);
        }
    }

    public ExtendedInfo copy() {
        return new ExtendedInfo(this);
    }

    /**
     * getDictionary, setDictionary and setCapabilities all use the capabilities field.
     */
    public Dictionary getDictionary() {
        return capabilities;
    }

    /**
     * Stores the given reference as is, without copying.
     */
    public void setDictionary(Dictionary dictionary) {
        this.capabilities = dictionary;
    }

    public void setCapabilities(Dictionary capabilities) {
        this.capabilities = capabilities;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * getModel and setModel are aliases for modelName, so both pairs of names read and write the
     * same field.
     */
    public String getModel() {
        return modelName;
    }

    public void setModel(String model) {
        this.modelName = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * getSerial and setSerial are aliases for serialNumber.
     */
    public String getSerial() {
        return serialNumber;
    }

    public void setSerial(String serial) {
        this.serialNumber = serial;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Firmware is kept in osVersion, so setFirmware overwrites the OS version and the reverse.
     */
    public String getFirmware() {
        return osVersion;
    }

    public void setFirmware(String firmware) {
        this.osVersion = firmware;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * Revision is kept in buildId, so setRevision and setBuildId overwrite each other.
     */
    public String getRevision() {
        return buildId;
    }

    public void setRevision(String revision) {
        this.buildId = revision;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Reads fields until the STOP marker. A field missing from the input keeps its current value,
     * so reading into an object that was already filled can mix old and new values.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // For example, id 4 with type STRING sets modelName, while id 4 with any other type is
            // skipped and modelName is left unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.deviceClass = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.osName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.manufacturer = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.modelName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.osVersion = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.buildId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.serialNumber = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRING) {
                        this.brand = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.location = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRUCT) {
                        // A fresh Dictionary replaces any earlier one before reading the nested
                        // struct.
                        this.capabilities = new Dictionary();
                        this.capabilities.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids outside 1 to 10 are skipped whole, so unknown fields do not break the read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            // Called after every field, skipped ones included, which keeps the protocol in step.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Writes the fields that are not null in id order and then a stop marker, so an object whose
     * fields are all null writes an empty struct.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("ExtendedInfo"));
        if (this.deviceClass != null) {
            oprot.writeFieldBegin(deviceClassField);
            oprot.writeString(this.deviceClass);
            oprot.writeFieldEnd();
        }
        if (this.osName != null) {
            oprot.writeFieldBegin(osNameField);
            oprot.writeString(this.osName);
            oprot.writeFieldEnd();
        }
        if (this.manufacturer != null) {
            oprot.writeFieldBegin(manufacturerField);
            oprot.writeString(this.manufacturer);
            oprot.writeFieldEnd();
        }
        if (this.modelName != null) {
            oprot.writeFieldBegin(modelNameField);
            oprot.writeString(this.modelName);
            oprot.writeFieldEnd();
        }
        if (this.osVersion != null) {
            oprot.writeFieldBegin(osVersionField);
            oprot.writeString(this.osVersion);
            oprot.writeFieldEnd();
        }
        if (this.buildId != null) {
            oprot.writeFieldBegin(buildIdField);
            oprot.writeString(this.buildId);
            oprot.writeFieldEnd();
        }
        if (this.serialNumber != null) {
            oprot.writeFieldBegin(serialNumberField);
            oprot.writeString(this.serialNumber);
            oprot.writeFieldEnd();
        }
        if (this.brand != null) {
            oprot.writeFieldBegin(brandField);
            oprot.writeString(this.brand);
            oprot.writeFieldEnd();
        }
        if (this.location != null) {
            oprot.writeFieldBegin(locationField);
            oprot.writeString(this.location);
            oprot.writeFieldEnd();
        }
        if (this.capabilities != null) {
            oprot.writeFieldBegin(capabilitiesField);
            // The nested struct is written by Dictionary.write inside this field's markers.
            this.capabilities.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * A null argument gives false, and otherwise all ten fields are compared.
     */
    public boolean isEqualTo(ExtendedInfo that) {
        if (that == null) {
            return false;
        }
        String[] ours = {deviceClass, osName, manufacturer, modelName, osVersion, buildId, serialNumber, brand, location};
        String[] theirs = {that.deviceClass, that.osName, that.manufacturer, that.modelName, that.osVersion, that.buildId, that.serialNumber, that.brand, that.location};
        // Arrays.equals compares slot by slot and treats two nulls as equal, so two objects that
        // both lack a brand still match; capabilities match when both are null or when
        // Dictionary.equals says so.
        return java.util.Arrays.equals(ours, theirs)
                && (capabilities == null ? that.capabilities == null : capabilities.equals(that.capabilities));
    }
}
