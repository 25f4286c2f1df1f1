/*
 * Holds a player's status and reads and writes it as a Thrift struct of four optional fields.
 * state and error are enum objects and count as absent when null. rate and position are
 * primitives, so rateSet and positionSet record whether each was read or should be written. read
 * fills only the fields it finds, and write emits only those present or set, so a status survives
 * a write and read round trip field for field.
 */
package app.media.rpc;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * A player's state, the problem with its media if any, and optionally its rate and position.
 */
public class PlayerStatus implements Serializable {
    /**
     * These field ids and types must match the checks in read; a mismatch makes read skip the
     * field.
     */
    public static final TField stateField = new TField("state", TType.I32, (short) 1);
    public static final TField errorField = new TField("condition", TType.I32, (short) 2);
    public static final TField rateField = new TField("mediaRate", TType.DOUBLE, (short) 3);
    public static final TField positionField = new TField("position", TType.I64, (short) 4);

    public PlayerState state;
    public PlayerIssue error;
    /**
     * A default 0.0 can't be told from a missing rate, which is why rateSet exists; position works
     * the same way with positionSet.
     */
    public double rate;
    public long position;
    public boolean rateSet;
    public boolean positionSet;

    public PlayerState getState() {
        return state;
    }

    public PlayerIssue getError() {
        return error;
    }

    public boolean hasRate() {
        return rateSet;
    }

    public double getRate() {
        return rate;
    }

    public boolean hasPosition() {
        return positionSet;
    }

    public long getPosition() {
        return position;
    }

    /**
     * Fields are not reset first, so reading into an object that was used before keeps the earlier
     * values of fields absent from the new struct.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.I32) {
                // An unmapped integer stores null, and write then leaves the state field out.
                this.state = PlayerState.findByValue(iprot.readI32());
            } else if (field.id == 2 && field.type == TType.I32) {
                this.error = PlayerIssue.findByValue(iprot.readI32());
            } else if (field.id == 3 && field.type == TType.DOUBLE) {
                this.rate = iprot.readDouble();
                this.rateSet = true;
            } else if (field.id == 4 && field.type == TType.I64) {
                this.position = iprot.readI64();
                this.positionSet = true;
            } else {
                // Unknown ids, or known ids with an unexpected type, are skipped so the rest of
                // the struct still reads.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("SimplePlayerStatus"));
        if (this.state != null) {
            oprot.writeFieldBegin(stateField);
            oprot.writeI32(this.state.getValue());
            oprot.writeFieldEnd();
        }
        if (this.error != null) {
            oprot.writeFieldBegin(errorField);
            oprot.writeI32(this.error.getValue());
            oprot.writeFieldEnd();
        }
        // Example: a rate of 1.0 with rateSet false is not written, and the reader sees no rate.
        if (this.rateSet) {
            oprot.writeFieldBegin(rateField);
            oprot.writeDouble(this.rate);
            oprot.writeFieldEnd();
        }
        if (this.positionSet) {
            oprot.writeFieldBegin(positionField);
            oprot.writeI64(this.position);
            oprot.writeFieldEnd();
        }
        // The stop field ends the struct and is what ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
