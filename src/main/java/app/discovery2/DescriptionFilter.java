/*
 * Describes a filter with three optional criteria: a service id string, a Device struct and an
 * unavailable flag. sid and device mark absence with null, and unavailable with a cleared presence
 * slot. write, toString, hashCode and matches skip absent values, so an unset criterion never goes
 * on the wire or affects equality. The nested Device is encoded and decoded by its own read and
 * write and compared through its isEqualTo.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.commons.lang.builder.HashCodeBuilder;
import thrift.TBase;
import org.apache.thrift.TException;

@SuppressWarnings({"rawtypes", "serial"})
public class DescriptionFilter implements TBase, Serializable {
    public static final TField sidField = new TField("sid", TType.STRING, (short)1);
    public static final TField deviceField = new TField("device", TType.STRUCT, (short)2);
    public static final TField unavailableField = new TField("unavailable", TType.BOOL, (short)3);
    // Meaningful only when slot 0 of the presence array is true, which isUnavailableSet reports.
    public boolean unavailable;
    // Set flag for unavailable
    public boolean[] __isset_bit_vector;
    public String sid;
    public Device device;

    // Among the methods shown, only read marks slot 0; the constructors leave it clear.
    public DescriptionFilter() {
        this.__isset_bit_vector = new boolean[1];
    }

    // Leaves unavailable unset, so a filter built here carries only sid and device.
    public DescriptionFilter(String sid, Device device) {
        this();
        this.sid = sid;
        this.device = device;
    }

    public String getSid() {
        return this.sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public boolean isUnavailable() {
        return this.unavailable;
    }

    // Tells an explicit false received from the wire apart from a flag that never arrived, since
    // isUnavailable returns false in both cases.
    public boolean isUnavailableSet() {
        return this.__isset_bit_vector[0];
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        // Each recognised id with the matching type is stored, and the boolean also marks slot 0.
        // Any other id or type is skipped without changing state.
        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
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
                    if (field.type == TType.STRUCT) {
                        // A fresh Device is created for each occurrence, so a repeated field
                        // replaces the previous one.
                        this.device = new Device();
                        this.device.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.unavailable = iprot.readBool();
                        this.__isset_bit_vector[0] = true;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // validate has an empty body, so write never rejects a filter.
        this.validate();
        oprot.writeStructBegin(new TStruct("DescriptionFilter"));
        if (this.sid != null) {
            oprot.writeFieldBegin(sidField);
            oprot.writeString(this.sid);
            oprot.writeFieldEnd();
        }

        if (this.device != null) {
            oprot.writeFieldBegin(deviceField);
            this.device.write(oprot);
            oprot.writeFieldEnd();
        }

        // The flag is written only when marked, so a reader's isUnavailableSet reflects whether
        // the sender had it marked.
        if (__isset_bit_vector[0]) {
            oprot.writeFieldBegin(unavailableField);
            oprot.writeBool(this.unavailable);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DescriptionFilter(");
        sb.append("sid:");
        if (this.sid == null) {
            sb.append("null");
        } else {
            sb.append(this.sid);
        }

        sb.append(", ");
        sb.append("device:");
        if (this.device == null) {
            sb.append("null");
        } else {
            // Appends the device through its own toString.
            sb.append(this.device);
        }

        // For example, a filter read with sid "x", no device and unavailable true prints
        // DescriptionFilter(sid:x, device:null, unavailable:true).
        if (this.__isset_bit_vector[0]) {
            sb.append(", ");
            sb.append("unavailable:");
            sb.append(this.unavailable);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_sid = this.sid != null;
        builder.append(present_sid);
        if (present_sid) {
            builder.append(this.sid);
        }

        boolean present_device = this.device != null;
        builder.append(present_device);
        if (present_device) {
            // Folds in the Device's own hashCode, so Device's hashCode and isEqualTo must agree
            // for this method to stay consistent with matches.
            builder.append(this.device);
        }

        boolean present_unavailable = this.__isset_bit_vector[0];
        builder.append(present_unavailable);
        if (present_unavailable) {
            builder.append(this.unavailable);
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof DescriptionFilter ? this.matches((DescriptionFilter)that) : false;
        }
    }

    // Returns false at the first criterion that is present on one side only, or present on both
    // with different values. For example, two filters with equal sid, where only one has
    // unavailable marked, do not match.
    public boolean matches(DescriptionFilter that) {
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

            boolean this_present_device = this.device != null;
            boolean that_present_device = that.device != null;
            if (this_present_device || that_present_device) {
                if (!this_present_device || !that_present_device) {
                    return false;
                }

                if (!this.device.isEqualTo(that.device)) {
                    return false;
                }
            }

            boolean this_present_unavailable = this.__isset_bit_vector[0];
            boolean that_present_unavailable = that.__isset_bit_vector[0];
            if (this_present_unavailable || that_present_unavailable) {
                if (!this_present_unavailable || !that_present_unavailable) {
                    return false;
                }

                if (this.unavailable != that.unavailable) {
                    return false;
                }
            }

            return true;
        }
    }
}
