/*
 * Holds a device's description as a Thrift struct and converts it to and from a protocol stream:
 * write emits fields 1 to 9 in id order, and read fills them back by id, skipping unknown ids or
 * mismatched types. String, struct and map fields count as present when non-null, while the two
 * int fields use a two-slot flag array kept in step by the constructor, setters, read and copy.
 * Nested ExtendedInfo and Route values are serialized through their own read and write, and
 * copying builds new instances through their copy constructors instead of sharing references.
 * isEqualTo, hashCode and toString use the same presence rules.
 */
package app.discovery2;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import thrift.TBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Device implements TBase, Serializable{
  /**
   * Each descriptor pairs a wire name with its Thrift type and id. write passes these to
   * writeFieldBegin, and read matches incoming ids 1 to 9 against the same numbers in its switch,
   * so an id changed here must change there too.
   */
  public static final TField FRIENDLY_NAME_FIELD = new TField("friendlyName", TType.STRING, (short)1);
  public static final TField UUID_FIELD = new TField("uuid", TType.STRING, (short)2);
  public static final TField DEVICE_TYPE_FIELD = new TField("deviceType", TType.I32, (short)3);
  public static final TField EX_INFO_FIELD = new TField("exInfo", TType.STRUCT, (short)4);
  public static final TField ROUTES_FIELD = new TField("routes", TType.MAP, (short)5);
  public static final TField ACCOUNT_HINT_FIELD = new TField("accountHint", TType.STRING, (short)6);
  public static final TField FAMILY_HINT_FIELD = new TField("familyHint", TType.STRING, (short)7);
  public static final TField CDS_ID_FIELD = new TField("cdsId", TType.STRING, (short)8);
  public static final TField EXT_PROTOCOL_VERSION_FIELD = new TField("extProtocolVersion", TType.I32, (short)9);

  public String friendlyName;
  public String uuid;
  public int deviceType;
  public ExtendedInfo exInfo;
  /**
   * Raw map from String keys to Route values; write casts each key to String and each value to
   * Route, so an entry of any other type throws ClassCastException during write.
   */
  public Map routes;
  public String accountHint;
  public String familyHint;
  public String cdsId;
  public int extProtocolVersion;

  // isset id assignments
  private static final int __DEVICETYPE_ISSET_ID = 0;
  private static final int __EXTPROTOCOLVERSION_ISSET_ID = 1;
  /**
   * Slot 0 tracks deviceType and slot 1 tracks extProtocolVersion. Only slot 1 affects behaviour,
   * because write, isEqualTo, hashCode and toString consult it, while deviceType is handled as
   * always present.
   */
  public boolean[] __isset_vector = new boolean[2];

  public Device() {
  }

  /**
   * Sets the three leading fields and marks deviceType as set; extProtocolVersion's flag stays
   * false, so write omits field 9 until setExtProtocolVersion is called.
   */
  public Device(
    String friendlyName,
    String uuid,
    int deviceType)
  {
    this();
    this.friendlyName = friendlyName;
    this.uuid = uuid;
    this.deviceType = deviceType;
    __isset_vector[__DEVICETYPE_ISSET_ID] = true;
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // validate runs before anything is written, so any check it gains stops output before the
    // struct header reaches the stream.
    validate();

    oprot.writeStructBegin(new TStruct("Device"));
    if (this.friendlyName != null) {
      oprot.writeFieldBegin(FRIENDLY_NAME_FIELD);
      oprot.writeString(this.friendlyName);
      oprot.writeFieldEnd();
    }
    if (this.uuid != null) {
      oprot.writeFieldBegin(UUID_FIELD);
      oprot.writeString(this.uuid);
      oprot.writeFieldEnd();
    }
    // deviceType has no absent state and is written on every call, so a default of 0 goes out even
    // when it was never set.
    oprot.writeFieldBegin(DEVICE_TYPE_FIELD);
    oprot.writeI32(this.deviceType);
    oprot.writeFieldEnd();
    if (this.exInfo != null) {
      if (this.exInfo != null) {
        oprot.writeFieldBegin(EX_INFO_FIELD);
        this.exInfo.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    // An empty but non-null map is still written, as a header with a count of 0 and no entries.
    if (this.routes != null) {
      if (this.routes != null) {
        oprot.writeFieldBegin(ROUTES_FIELD);
        // The map header records key type STRING, value type STRUCT and the entry count. The
        // reader loops exactly that many times, so the count must match the entries written below.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, this.routes.size()));
        Iterator routeIterator = this.routes.entrySet().iterator();
        while ( routeIterator.hasNext()) {
          Map.Entry entry = (Map.Entry)routeIterator.next();
          // Each entry is a string key followed directly by the Route's own struct encoding, the
          // order read expects.
          oprot.writeString((String)entry.getKey());
          ((Route)entry.getValue()).write(oprot);
        }
        oprot.writeMapEnd();
        oprot.writeFieldEnd();
      }
    }
    if (this.accountHint != null) {
      if (this.accountHint != null) {
        oprot.writeFieldBegin(ACCOUNT_HINT_FIELD);
        oprot.writeString(this.accountHint);
        oprot.writeFieldEnd();
      }
    }
    if (this.familyHint != null) {
      if (this.familyHint != null) {
        oprot.writeFieldBegin(FAMILY_HINT_FIELD);
        oprot.writeString(this.familyHint);
        oprot.writeFieldEnd();
      }
    }
    if (this.cdsId != null) {
      if (this.cdsId != null) {
        oprot.writeFieldBegin(CDS_ID_FIELD);
        oprot.writeString(this.cdsId);
        oprot.writeFieldEnd();
      }
    }
    // Field 9 is emitted only when its flag is set, not when the value is nonzero, so a version
    // explicitly set to 0 is still written.
    if (__isset_vector[__EXTPROTOCOLVERSION_ISSET_ID]) {
      oprot.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD);
      oprot.writeI32(this.extProtocolVersion);
      oprot.writeFieldEnd();
    }
    // The stop marker ends this struct; a parent reading it as a nested field relies on it to
    // return control.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField __field;
    // Fields may arrive in any order; each is dispatched by id until the stop marker.
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      // field type 0 marks the end of the struct
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
      case 1:
        // A matching id with a different wire type is skipped, leaving the member at its previous
        // value rather than clearing it.
        if (__field.type == TType.STRING) {
          this.friendlyName = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 2:
        if (__field.type == TType.STRING) {
          this.uuid = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 3:
        if (__field.type == TType.I32) {
          this.deviceType = iprot.readI32();
          // Reading field 3 marks deviceType as set, matching what the constructor and setter do.
          __isset_vector[__DEVICETYPE_ISSET_ID] = true;
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 4:
        if (__field.type == TType.STRUCT) {
          // A fresh ExtendedInfo is created for each read so nothing from an earlier value leaks
          // into this one.
          this.exInfo = new ExtendedInfo();
          this.exInfo.read(iprot);
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 5:
        if (__field.type == TType.MAP) {
          {
            TMap routesHeader = iprot.readMapBegin();
            // Requests a capacity of twice the entry count, for example 6 for 3 routes. The new
            // map replaces any routes held before the read.
            this.routes = new HashMap(2*routesHeader.size);
            for (int i = 0; i < routesHeader.size; i++)
            {
              String key;
              Route route;
              // Keys and Routes are read in the same alternating order write produces them; a
              // repeated key keeps the last Route read.
              key = iprot.readString();
              route = new Route();
              route.read(iprot);
              this.routes.put(key, route);
            }
            iprot.readMapEnd();
          }
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 6:
        if (__field.type == TType.STRING) {
          this.accountHint = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 7:
        if (__field.type == TType.STRING) {
          this.familyHint = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 8:
        if (__field.type == TType.STRING) {
          this.cdsId = iprot.readString();
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      case 9:
        if (__field.type == TType.I32) {
          // Reading field 9 sets its flag, so writing the device again reproduces the field.
          this.extProtocolVersion = iprot.readI32();
          __isset_vector[__EXTPROTOCOLVERSION_ISSET_ID] = true;
        } else { 
          TProtocolUtil.skip(iprot, __field.type);
        }
        break;
      default:
        // Unknown ids are skipped whole by their type, so fields added by a sender do not derail
        // this reader.
        TProtocolUtil.skip(iprot, __field.type);
        break;
      }
      // Each field is closed before the next is read, including skipped ones, to keep the protocol
      // state balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs after readStructEnd, so it sees the fully populated object.
    validate();
  }

  /**
   * Copies every member from other; the ExtendedInfo and the routes map are rebuilt, not shared.
   */
  public Device(Device other) {
    // The field initializer already allocated an array of length 2. A fresh array receives other's
    // flags, so setter calls on the copy never change the original's flags.
    __isset_vector = new boolean[__isset_vector.length];
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so sharing the reference is enough.
    if (other.friendlyName != null) {
      this.friendlyName = other.friendlyName;
    }
    if (other.uuid != null) {
      this.uuid = other.uuid;
    }
    this.deviceType = other.deviceType;
    if (other.exInfo != null) {
      // ExtendedInfo is copied through its copy constructor instead of sharing the reference.
      this.exInfo = new ExtendedInfo(other.exInfo);
    }
    if (other.routes != null) {
      // The map is rebuilt entry by entry: keys are reused, and each Route passes through Route's
      // copy constructor, so the copy holds its own map and its own Route objects.
      Map routesCopy = new HashMap();
      Iterator routeIterator = other.routes.entrySet().iterator();
    while ( routeIterator.hasNext()) {
        Map.Entry entry = (Map.Entry)routeIterator.next();
        String otherKey = (String)entry.getKey();
        Route otherValue = (Route)entry.getValue();

        String copyKey = otherKey;


        Route copyValue = new Route(otherValue);

        routesCopy.put(copyKey, copyValue);
      }
      this.routes = routesCopy;
    }
    if (other.accountHint != null) {
      this.accountHint = other.accountHint;
    }
    if (other.familyHint != null) {
      this.familyHint = other.familyHint;
    }
    if (other.cdsId != null) {
      this.cdsId = other.cdsId;
    }
    // The value is copied unconditionally; its flag was already copied above, so presence follows
    // the source.
    this.extProtocolVersion = other.extProtocolVersion;
  }

  public Device copy() {
    return new Device(this);
  }

  /**
   * Each field is compared only when at least one side has it. If exactly one side has it, the
   * devices differ; if both have it, the values must match. exInfo uses ExtendedInfo.isEqualTo,
   * and routes uses Map.equals, which compares Route values with their equals.
   */
  public boolean isEqualTo(Device other) {
    if (other == null)
      return false;

    boolean this_present_friendlyName = true && (this.friendlyName != null);
    boolean that_present_friendlyName = true && (other.friendlyName != null);
    if (this_present_friendlyName || that_present_friendlyName) {
      if (!(this_present_friendlyName && that_present_friendlyName))
        return false;
      if (!this.friendlyName.equals(other.friendlyName))
        return false;
    }

    boolean this_present_uuid = true && (this.uuid != null);
    boolean that_present_uuid = true && (other.uuid != null);
    if (this_present_uuid || that_present_uuid) {
      if (!(this_present_uuid && that_present_uuid))
        return false;
      if (!this.uuid.equals(other.uuid))
        return false;
    }

    // deviceType counts as present on both sides, so this branch always compares the two ints
    // directly.
    boolean this_present_deviceType = true;
    boolean that_present_deviceType = true;
    if (this_present_deviceType || that_present_deviceType) {
      if (!(this_present_deviceType && that_present_deviceType))
        return false;
      if (this.deviceType != other.deviceType)
        return false;
    }

    boolean this_present_exInfo = true && (this.exInfo != null);
    boolean that_present_exInfo = true && (other.exInfo != null);
    if (this_present_exInfo || that_present_exInfo) {
      if (!(this_present_exInfo && that_present_exInfo))
        return false;
      if (!this.exInfo.isEqualTo(other.exInfo))
        return false;
    }

    boolean this_present_routes = true && (this.routes != null);
    boolean that_present_routes = true && (other.routes != null);
    if (this_present_routes || that_present_routes) {
      if (!(this_present_routes && that_present_routes))
        return false;
      if (!this.routes.equals(other.routes))
        return false;
    }

    boolean this_present_accountHint = true && (this.accountHint != null);
    boolean that_present_accountHint = true && (other.accountHint != null);
    if (this_present_accountHint || that_present_accountHint) {
      if (!(this_present_accountHint && that_present_accountHint))
        return false;
      if (!this.accountHint.equals(other.accountHint))
        return false;
    }

    boolean this_present_familyHint = true && (this.familyHint != null);
    boolean that_present_familyHint = true && (other.familyHint != null);
    if (this_present_familyHint || that_present_familyHint) {
      if (!(this_present_familyHint && that_present_familyHint))
        return false;
      if (!this.familyHint.equals(other.familyHint))
        return false;
    }

    boolean this_present_cdsId = true && (this.cdsId != null);
    boolean that_present_cdsId = true && (other.cdsId != null);
    if (this_present_cdsId || that_present_cdsId) {
      if (!(this_present_cdsId && that_present_cdsId))
        return false;
      if (!this.cdsId.equals(other.cdsId))
        return false;
    }

    // Presence here comes from the flags, not the values. Two devices whose extProtocolVersion is
    // 0, with only one of them flagged, compare unequal.
    boolean this_present_extProtocolVersion = __isset_vector[__EXTPROTOCOLVERSION_ISSET_ID];
    boolean that_present_extProtocolVersion = other.__isset_vector[__EXTPROTOCOLVERSION_ISSET_ID];
    if (this_present_extProtocolVersion || that_present_extProtocolVersion) {
      if (!(this_present_extProtocolVersion && that_present_extProtocolVersion))
        return false;
      if (this.extProtocolVersion != other.extProtocolVersion)
        return false;
    }

    return true;
  }

  /**
   * For every field, appends a presence boolean and then the value when present, mirroring
   * isEqualTo. An unflagged extProtocolVersion adds only false, while a flagged 0 adds true and 0;
   * exInfo and routes contribute their own hashCode.
   */
  @Override
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();

    boolean present_friendlyName = true && (this.friendlyName != null);
    builder.append(present_friendlyName);
    if (present_friendlyName)
      builder.append(this.friendlyName);

    boolean present_uuid = true && (this.uuid != null);
    builder.append(present_uuid);
    if (present_uuid)
      builder.append(this.uuid);

    boolean present_deviceType = true;
    builder.append(present_deviceType);
    if (present_deviceType)
      builder.append(this.deviceType);

    boolean present_exInfo = true && (this.exInfo != null);
    builder.append(present_exInfo);
    if (present_exInfo)
      builder.append(this.exInfo);

    boolean present_routes = true && (this.routes != null);
    builder.append(present_routes);
    if (present_routes)
      builder.append(this.routes);

    boolean present_accountHint = true && (this.accountHint != null);
    builder.append(present_accountHint);
    if (present_accountHint)
      builder.append(this.accountHint);

    boolean present_familyHint = true && (this.familyHint != null);
    builder.append(present_familyHint);
    if (present_familyHint)
      builder.append(this.familyHint);

    boolean present_cdsId = true && (this.cdsId != null);
    builder.append(present_cdsId);
    if (present_cdsId)
      builder.append(this.cdsId);

    boolean present_extProtocolVersion = __isset_vector[__EXTPROTOCOLVERSION_ISSET_ID];
    builder.append(present_extProtocolVersion);
    if (present_extProtocolVersion)
      builder.append(this.extProtocolVersion);

    return builder.toHashCode();
  }

  public String getFriendlyName() {
    return this.friendlyName;
  }

  
  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  
  public String getUuid() {
    return this.uuid;
  }

  
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  
  public int getDeviceType() {
    return this.deviceType;
  }

  
  /**
   * Besides storing the value, sets slot 0 so the flag matches what the constructor and read
   * record.
   */
  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
    __isset_vector[__DEVICETYPE_ISSET_ID] = true;
  }

  
  public ExtendedInfo getExInfo() {
    return this.exInfo;
  }

  
  public void setExInfo(ExtendedInfo exInfo) {
    this.exInfo = exInfo;
  }

  
  public Map getRoutes() {
    return this.routes;
  }

  
  public void setRoutes(Map routes) {
    this.routes = routes;
  }

  /**
   * A null map reports 0, the same as an empty one, although isSetRoutes tells the two apart.
   */
  public int getRoutesSize() {
    return (this.routes == null) ? 0 : this.routes.size();
  }

  /**
   * Creates the map on first use, so routes is non-null after any put; an existing key has its
   * Route replaced.
   */
  public void putToRoutes(String key, Route val) {
    if (this.routes == null) {
      this.routes = new HashMap();
    }
    this.routes.put(key, val);
  }

  /**
   * True for an empty map too, which write then sends as a zero-entry map.
   */
  public boolean isSetRoutes() {
    return this.routes != null;
  }

  
  public String getAccountHint() {
    return this.accountHint;
  }

  
  public void setAccountHint(String accountHint) {
    this.accountHint = accountHint;
  }

  
  public String getFamilyHint() {
    return this.familyHint;
  }

  
  public void setFamilyHint(String familyHint) {
    this.familyHint = familyHint;
  }

  
  public String getCdsId() {
    return this.cdsId;
  }

  
  public void setCdsId(String cdsId) {
    this.cdsId = cdsId;
  }

  
  public int getExtProtocolVersion() {
    return this.extProtocolVersion;
  }

  
  /**
   * Setting the value also sets its flag. From then on write emits field 9 on every call unless
   * the array slot is reset directly.
   */
  public void setExtProtocolVersion(int extProtocolVersion) {
    this.extProtocolVersion = extProtocolVersion;
    __isset_vector[__EXTPROTOCOLVERSION_ISSET_ID] = true;
  }

  /**
   * Any non-Device argument, including null, gives false; a Device is compared field by field
   * through isEqualTo.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Device)
      return this.isEqualTo((Device)that);
    return false;
  }

  /**
   * friendlyName, uuid and deviceType are always printed, with null strings shown as null. Later
   * fields appear only when non-null or flagged. For example, new Device("tv", null, 3) prints
   * Device(friendlyName:tv, uuid:null, deviceType:3).
   */
  @Override
  public String toString() {
    StringBuffer ret = new StringBuffer("Device(");
    boolean first = true;

      if (!first) ret.append(", ");
      ret.append("friendlyName:");
      if (this.friendlyName == null) {
        ret.append("null");
      } else {
        ret.append(this.friendlyName);
      }
      first = false;
    if (!first) ret.append(", ");
    ret.append("uuid:");
    if (this.uuid == null) {
      ret.append("null");
    } else {
      ret.append(this.uuid);
    }
    first = false;
    if (!first) ret.append(", ");
    ret.append("deviceType:");
    ret.append(this.deviceType);
    first = false;
    if (this.exInfo != null) {
      if (!first) ret.append(", ");
      ret.append("exInfo:");
      if (this.exInfo == null) {
        ret.append("null");
      } else {
        ret.append(this.exInfo);
      }
      first = false;
    }
    if (this.routes != null) {
      if (!first) ret.append(", ");
      ret.append("routes:");
      if (this.routes == null) {
        ret.append("null");
      } else {
        ret.append(this.routes);
      }
      first = false;
    }
    if (this.accountHint != null) {
      if (!first) ret.append(", ");
      ret.append("accountHint:");
      if (this.accountHint == null) {
        ret.append("null");
      } else {
        ret.append(this.accountHint);
      }
      first = false;
    }
    if (this.familyHint != null) {
      if (!first) ret.append(", ");
      ret.append("familyHint:");
      if (this.familyHint == null) {
        ret.append("null");
      } else {
        ret.append(this.familyHint);
      }
      first = false;
    }
    if (this.cdsId != null) {
      if (!first) ret.append(", ");
      ret.append("cdsId:");
      if (this.cdsId == null) {
        ret.append("null");
      } else {
        ret.append(this.cdsId);
      }
      first = false;
    }
    if (__isset_vector[__EXTPROTOCOLVERSION_ISSET_ID]) {
      if (!first) ret.append(", ");
      ret.append("extProtocolVersion:");
      ret.append(this.extProtocolVersion);
      first = false;
    }
    ret.append(")");
    return ret.toString();
  }

  /**
   * Performs no checks. It runs at the start of write and the end of read, so a rule added here
   * applies in both directions.
   */
  public void validate() {
  }
}
