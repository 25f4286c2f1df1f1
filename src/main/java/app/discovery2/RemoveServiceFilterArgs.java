/*
 * Carries the two arguments of a removeServiceFilter call across a Thrift protocol: read fills the
 * public fields from an incoming struct, and write emits them under ids 1 and 2. The static TField
 * constants give the name, type and id that write puts on the wire, and read matches incoming
 * fields by the same id and type. Either field may be null, in which case write leaves it out;
 * read leaves a field untouched when the stream lacks it.
 */
package app.discovery2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Arguments of removeServiceFilter: the filter and the callback it was added with.
 */
public final class RemoveServiceFilterArgs implements Serializable {
    public static final TField filterField = new TField("filter", TType.MAP, (short)1);
    public static final TField callbackField = new TField("callback", TType.STRUCT, (short)2);

    /**
     * Raw map; write casts each key and value to String, so any other type throws
     * ClassCastException partway through the struct.
     */
    public Map filter;
    public DeviceCallback callback;

    public RemoveServiceFilterArgs() {
    }

    public RemoveServiceFilterArgs(Map filter, DeviceCallback callback) {
        this.filter = filter;
        this.callback = callback;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        // Loops until the STOP marker. A field whose id matches but whose type differs is skipped
        // rather than failing, as is any unknown id.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // The capacity is twice the declared entry count, so 3 entries give a
                        // HashMap of capacity 6. A repeated key keeps the last value read.
                        this.filter = new HashMap(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            String key = iprot.readString();
                            String value = iprot.readString();
                            this.filter.put(key, value);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        this.callback = new DeviceCallback();
                        this.callback.read(iprot);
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
        oprot.writeStructBegin(new TStruct("removeServiceFilter_args"));
        // A null field is omitted, so the reader sees it as absent and keeps its own default.
        if (this.filter != null) {
            oprot.writeFieldBegin(filterField);
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
            for (Object entry : this.filter.entrySet()) {
                oprot.writeString((String) ((Map.Entry) entry).getKey());
                oprot.writeString((String) ((Map.Entry) entry).getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.callback != null) {
            oprot.writeFieldBegin(callbackField);
            this.callback.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
