/*
 * Carries the five registerCallback arguments, two strings and three integers, through a Thrift
 * protocol. read loops over incoming fields until STOP. It stores each known id from 1 to 5 only
 * when its wire type matches and skips anything else, so values absent from the stream keep what
 * the object already held. write emits the strings only when non-null but always emits the three
 * numbers, in id order 1 to 5, followed by the stop marker.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of registerCallback: the callback id prefix, the internal transport, the access level, the version and the security level.
 */
public final class RegisterCallbackArgs implements Serializable {
    /**
     * Ids 1 to 5 in these descriptors must agree with the case labels in read; otherwise written
     * values would be skipped on reading.
     */
    public static final TField cbIdPrefixField = new TField("cbIdPrefix", TType.STRING, (short)1);
    public static final TField internalTransportField = new TField("internalTransport", TType.STRING, (short)2);
    public static final TField accessLevelField = new TField("accessLevel", TType.I32, (short)3);
    /**
     * Declared as I16, so a version sent as I32 would fail read's type check and be skipped.
     */
    public static final TField versionField = new TField("version", TType.I16, (short)4);
    public static final TField securityField = new TField("security", TType.I32, (short)5);

    public String cbIdPrefix;
    public String internalTransport;
    /**
     * Primitives start at 0 on a new instance, and read leaves them there when their field is
     * absent.
     */
    public int accessLevel;
    public short version;
    public int security;

    public RegisterCallbackArgs() {
    }

    public RegisterCallbackArgs(String cbIdPrefix, String internalTransport, int accessLevel, short version, int security) {
        this.cbIdPrefix = cbIdPrefix;
        this.internalTransport = internalTransport;
        this.accessLevel = accessLevel;
        this.version = version;
        this.security = security;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Each case requires both the id and the expected type. For example, id 4 sent as I32
            // fails the I16 test and is skipped, leaving version unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.cbIdPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.internalTransport = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.accessLevel = iprot.readI32();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I16) {
                        this.version = iprot.readI16();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        this.security = iprot.readI32();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("registerCallback_args"));
        // A null string is left off the wire, so the receiver's cbIdPrefix stays at its prior
        // value, which is null for a fresh object.
        if (this.cbIdPrefix != null) {
            oprot.writeFieldBegin(cbIdPrefixField);
            oprot.writeString(this.cbIdPrefix);
            oprot.writeFieldEnd();
        }
        if (this.internalTransport != null) {
            oprot.writeFieldBegin(internalTransportField);
            oprot.writeString(this.internalTransport);
            oprot.writeFieldEnd();
        }
        // accessLevel, version and security are written every time, so a receiver cannot tell a
        // deliberate 0 from an unset one.
        oprot.writeFieldBegin(accessLevelField);
        oprot.writeI32(this.accessLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(versionField);
        oprot.writeI16(this.version);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(securityField);
        oprot.writeI32(this.security);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
