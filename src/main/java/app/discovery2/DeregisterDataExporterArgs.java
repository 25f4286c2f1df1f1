/*
 * Carries the argument of a deregisterDataExporter call: one Description under field id 1. read
 * builds a fresh Description and lets Description.read consume the nested struct. write hands the
 * stream to Description.write, so the Description encoding rules apply inside this wrapper.
 */
package app.discovery2;

import java.io.Serializable;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.TException;

@SuppressWarnings({"serial"})
public final class DeregisterDataExporterArgs implements Serializable {
    public static final TField dataExporterField = new TField("dataExporter", TType.STRUCT, (short)1);
    public Description dataExporter;

    public DeregisterDataExporterArgs() {
    }

    public DeregisterDataExporterArgs(Description dataExporter) {
        this();
        this.dataExporter = dataExporter;
    }

    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch(field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // A new instance is made for each field 1 that arrives, so a repeated
                        // field replaces the earlier value rather than merging with it.
                        this.dataExporter = new Description();
                        this.dataExporter.read(iprot);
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

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct("deregisterDataExporter_args"));
        // When dataExporter is null, field 1 is left out and only STOP is written; a reader then
        // keeps dataExporter null.
        if (this.dataExporter != null) {
            oprot.writeFieldBegin(dataExporterField);
            this.dataExporter.write(oprot);
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
