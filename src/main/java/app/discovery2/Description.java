/*
 * Describes a service as a Thrift struct: two identifying strings, access, security and flag
 * integers, a version pair and optional application data. Object fields mark absence with null,
 * and primitive fields use the boolean array, which is set by the setters, the six-argument
 * constructor and read. write, toString, hashCode and matches treat accessLevel, security, flags
 * and version as always present and consult only slot 4, for minSupportedVersion. So
 * minSupportedVersion is encoded, printed, hashed and compared only once it has been set.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.commons.lang.builder.HashCodeBuilder;
import thrift.TBase;
import org.apache.thrift.TException;

@SuppressWarnings({"rawtypes", "serial"})
public class Description implements TBase, Serializable {
    // Wire ids are not in declaration order: version is id 4, security 6 and flags 7, and there is
    // no id 5, so read sends id 5 to the skip branch.
    public static final TField sidField = new TField("sid", TType.STRING, (short)1);
    public static final TField friendlyNameField = new TField("friendlyName", TType.STRING, (short)2);
    public static final TField accessLevelField = new TField("accessLevel", TType.I32, (short)3);
    public static final TField securityField = new TField("security", TType.I32, (short)6);
    public static final TField flagsField = new TField("flags", TType.I32, (short)7);
    public static final TField versionField = new TField("version", TType.I16, (short)4);
    public static final TField minSupportedVersionField = new TField("minSupportedVersion", TType.I16, (short)8);
    public static final TField appDataField = new TField("appData", TType.STRING, (short)9);
    // Set flags for accessLevel, security, flags, version and minSupportedVersion, in that order
    public boolean[] __isset_bit_vector;
    public String sid;
    public String friendlyName;
    public int accessLevel;
    public int security;
    public int flags;
    public short version;
    public short minSupportedVersion;
    public String appData;

    // All five presence slots start cleared. minSupportedVersion is left at its Java default of 0
    // with slot 4 false, so write omits it until a setter or read marks it.
    public Description() {
        this.__isset_bit_vector = new boolean[5];
        this.accessLevel = 0;
        this.security = 0;
        this.flags = 0;
        this.version = 0;
    }

    // Marks slots 0 to 3 but not slot 4, so an instance built here sends no minSupportedVersion
    // and no appData until those setters are called.
    public Description(String sid, String friendlyName, int accessLevel, int security, int flags, short version) {
        this();
        this.sid = sid;
        this.friendlyName = friendlyName;
        this.accessLevel = accessLevel;
        this.__isset_bit_vector[0] = true;
        this.security = security;
        this.__isset_bit_vector[1] = true;
        this.flags = flags;
        this.__isset_bit_vector[2] = true;
        this.version = version;
        this.__isset_bit_vector[3] = true;
    }

    // Copies the presence flags and every field value; strings are shared by reference, and a
    // String cannot change. The array copy takes its length from other, so other's presence array
    // must hold at most five slots.
    public Description(Description other) {
        this.__isset_bit_vector = new boolean[5];
        System.arraycopy(other.__isset_bit_vector, 0, this.__isset_bit_vector, 0, other.__isset_bit_vector.length);
        if (other.sid != null) {
            this.sid = other.sid;
        }

        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }

        this.accessLevel = other.accessLevel;
        this.security = other.security;
        this.flags = other.flags;
        this.version = other.version;
        this.minSupportedVersion = other.minSupportedVersion;
        if (other.appData != null) {
            this.appData = other.appData;
        }

    }

    // Returns a separate Description with its own presence array, so setters on the copy do not
    // mark slots on the original.
    public Description copy() {
        return new Description(this);
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public int getAccessLevel() {
        return this.accessLevel;
    }

    // Each primitive setter also marks its slot, slot 0 for accessLevel here. setSid,
    // setFriendlyName and setAppData mark no slot because null already means absent.
    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
        this.__isset_bit_vector[0] = true;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setSecurity(int security) {
        this.security = security;
        this.__isset_bit_vector[1] = true;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
        this.__isset_bit_vector[2] = true;
    }

    public short getVersion() {
        return this.version;
    }

    public void setVersion(short version) {
        this.version = version;
        this.__isset_bit_vector[3] = true;
    }

    public short getMinSupportedVersion() {
        return this.minSupportedVersion;
    }

    // Setting slot 4 is what makes write, toString, hashCode and matches take minSupportedVersion
    // into account. For example, setting 0 here makes the struct differ from a fresh one whose
    // value is also 0.
    public void setMinSupportedVersion(short minSupportedVersion) {
        this.minSupportedVersion = minSupportedVersion;
        this.__isset_bit_vector[4] = true;
    }

    public String getAppData() {
        return this.appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        // Fields may arrive in any order. Each recognised id with the expected wire type stores
        // its value and, for primitives, marks its slot; a type mismatch or unknown id is skipped,
        // so the field keeps whatever it held before.
        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                // validate runs only after STOP; its body is empty, so a struct that lacks sid or
                // other fields is still accepted.
                this.validate();
                return;
            }

            switch(field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.sid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.friendlyName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.accessLevel = iprot.readI32();
                        this.__isset_bit_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I16) {
                        this.version = iprot.readI16();
                        this.__isset_bit_vector[3] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // The place of default does not matter: Java takes it only when no case label
                // matches, so ids 6 to 9 still reach their cases below.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                case 6:
                    if (field.type == TType.I32) {
                        this.security = iprot.readI32();
                        this.__isset_bit_vector[1] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I32) {
                        this.flags = iprot.readI32();
                        this.__isset_bit_vector[2] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.I16) {
                        this.minSupportedVersion = iprot.readI16();
                        this.__isset_bit_vector[4] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // As the last case, this one needs no break to reach readFieldEnd.
                case 9:
                    if (field.type == TType.STRING) {
                        this.appData = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
            }

            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields are written in ascending id order: 1, 2, 3, 4, 6, 7, 8, 9.
        this.validate();
        oprot.writeStructBegin(new TStruct("Description"));
        if (this.sid != null) {
            oprot.writeFieldBegin(sidField);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }

        if (this.friendlyName != null) {
            oprot.writeFieldBegin(friendlyNameField);
            oprot.writeString(this.friendlyName);
            oprot.writeFieldEnd();
        }

        // These four are written even when never set, so a fresh instance sends accessLevel,
        // version, security and flags as 0.
        oprot.writeFieldBegin(accessLevelField);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(versionField);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(securityField);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(flagsField);
        oprot.writeI32(this.flags);
        oprot.writeFieldEnd();
        // Only minSupportedVersion consults its presence flag here; when it is absent, a reader's
        // slot 4 stays false.
        if (this.__isset_bit_vector[4]) {
            oprot.writeFieldBegin(minSupportedVersionField);
            oprot.writeI16(this.minSupportedVersion);
            oprot.writeFieldEnd();
        }

        // appData, like sid and friendlyName, is sent only when non-null.
        if (this.appData != null && this.appData != null) {
            oprot.writeFieldBegin(appDataField);
            oprot.writeString(this.appData);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // Produces, for example, Description(sid:a, friendlyName:null, accessLevel:0, security:0,
        // flags:0, version:1) when minSupportedVersion is unset and appData is null; those two are
        // appended only when present.
        StringBuffer sb = new StringBuffer("Description(");
        sb.append("sid:");
        if (this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }

        sb.append(", ");
        sb.append("friendlyName:");
        if (this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }

        sb.append(", ");
        sb.append("accessLevel:");
        sb.append(this.accessLevel);
        sb.append(", ");
        sb.append("security:");
        sb.append(this.security);
        sb.append(", ");
        sb.append("flags:");
        sb.append(this.flags);
        sb.append(", ");
        sb.append("version:");
        sb.append(this.version);
        if (this.__isset_bit_vector[4]) {
            sb.append(", ");
            sb.append("minSupportedVersion:");
            sb.append(this.minSupportedVersion);
        }

        if (this.appData != null) {
            sb.append(", ");
            sb.append("appData:");
            if (this.appData == null) {
                sb.append("null");
            } else {
                sb.append(this.appData);
            }
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    @Override
    public int hashCode() {
        // Each field adds a presence boolean before its value, mirroring matches so that matching
        // instances hash the same. For the four always-present primitives the boolean is the
        // constant true.
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = this.sid != null;
        builder.append(present_sid);
        if (present_sid) {
            builder.append(this.sid);
        }

        boolean present_friendlyName = this.friendlyName != null;
        builder.append(present_friendlyName);
        if (present_friendlyName) {
            builder.append(this.friendlyName);
        }

        boolean present_accessLevel = true;
        builder.append(present_accessLevel);
        if (present_accessLevel) {
            builder.append(this.accessLevel);
        }

        boolean present_security = true;
        builder.append(present_security);
        if (present_security) {
            builder.append(this.security);
        }

        boolean present_flags = true;
        builder.append(present_flags);
        if (present_flags) {
            builder.append(this.flags);
        }

        boolean present_version = true;
        builder.append(present_version);
        if (present_version) {
            builder.append(this.version);
        }

        // Slot 4 gates minSupportedVersion here just as in matches, so two instances that both
        // have slot 4 clear hash alike whatever minSupportedVersion holds.
        boolean present_minSupportedVersion = this.__isset_bit_vector[4];
        builder.append(present_minSupportedVersion);
        if (present_minSupportedVersion) {
            builder.append(this.minSupportedVersion);
        }

        boolean present_appData = this.appData != null;
        builder.append(present_appData);
        if (present_appData) {
            builder.append(this.appData);
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object that) {
        // Only another Description can be equal; any other type returns false.
        if (that == null) {
            return false;
        } else {
            return that instanceof Description ? this.matches((Description)that) : false;
        }
    }

    // Compares field by field and returns false at the first difference. A nullable field matches
    // only if both sides are null or both are equal. minSupportedVersion matches only if both
    // sides have slot 4 clear, or both have it set with equal values. Slots 0 to 3 are not
    // compared, so instances with equal accessLevel, security, flags and version match whether or
    // not those were set.
    public boolean matches(Description that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_sid = this.sid != null;
            boolean that_present_sid = that.sid != null;
            if (this_present_sid || that_present_sid) {
                if (!this_present_sid || !that_present_sid) {
                    return false;
                }

                if (!this.sid.equals(that.sid)) {
                    return false;
                }
            }

            boolean this_present_friendlyName = this.friendlyName != null;
            boolean that_present_friendlyName = that.friendlyName != null;
            if (this_present_friendlyName || that_present_friendlyName) {
                if (!this_present_friendlyName || !that_present_friendlyName) {
                    return false;
                }

                if (!this.friendlyName.equals(that.friendlyName)) {
                    return false;
                }
            }

            // Presence is fixed to true here, so the outer check always goes on to compare the
            // values.
            boolean this_present_accessLevel = true;
            boolean that_present_accessLevel = true;
            if (this_present_accessLevel || that_present_accessLevel) {
                if (!this_present_accessLevel || !that_present_accessLevel) {
                    return false;
                }

                if (this.accessLevel != that.accessLevel) {
                    return false;
                }
            }

            boolean this_present_security = true;
            boolean that_present_security = true;
            if (this_present_security || that_present_security) {
                if (!this_present_security || !that_present_security) {
                    return false;
                }

                if (this.security != that.security) {
                    return false;
                }
            }

            boolean this_present_flags = true;
            boolean that_present_flags = true;
            if (this_present_flags || that_present_flags) {
                if (!this_present_flags || !that_present_flags) {
                    return false;
                }

                if (this.flags != that.flags) {
                    return false;
                }
            }

            boolean this_present_version = true;
            boolean that_present_version = true;
            if (this_present_version || that_present_version) {
                if (!this_present_version || !that_present_version) {
                    return false;
                }

                if (this.version != that.version) {
                    return false;
                }
            }

            boolean this_present_minSupportedVersion = this.__isset_bit_vector[4];
            boolean that_present_minSupportedVersion = that.__isset_bit_vector[4];
            if (this_present_minSupportedVersion || that_present_minSupportedVersion) {
                if (!this_present_minSupportedVersion || !that_present_minSupportedVersion) {
                    return false;
                }

                if (this.minSupportedVersion != that.minSupportedVersion) {
                    return false;
                }
            }

            // appData follows the same null-as-absent rule as sid and friendlyName.
            boolean this_present_appData = this.appData != null;
            boolean that_present_appData = that.appData != null;
            if (this_present_appData || that_present_appData) {
                if (!this_present_appData || !that_present_appData) {
                    return false;
                }

                if (!this.appData.equals(that.appData)) {
                    return false;
                }
            }

            return true;
        }
    }
}
