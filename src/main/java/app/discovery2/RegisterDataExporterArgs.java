/*
 * Carries the arguments of a registerDataExporter call, a Description in field 1 and a list of
 * service-name strings in field 2, in both directions over Thrift. write emits only the non-null
 * fields, then STOP. read accepts fields in any order and skips unknown ids or unexpected types.
 * An object written with a null list therefore reads back with a null list.
 */
package app.discovery2;

import org.apache.thrift.protocol.TType;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RegisterDataExporterArgs implements Serializable {
  public static final TField dataExporterField       = new TField("dataExporter", TType.STRUCT, (short)1);
  public static final TField supportedServicesField = new TField("supportedServices", TType.LIST, (short)2);

  public Description dataExporter;
  public List supportedServices;
  public RegisterDataExporterArgs() {}
  /**
   * Stores the given references as they are; the list is not copied.
   */
  public RegisterDataExporterArgs(Description dataExporter, List supportedServices) {
    this();
    this.dataExporter = dataExporter;
    this.supportedServices = supportedServices;
  }

  public void read(TProtocol iprot) throws TException
  {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          // Type 12 is TType.STRUCT. The nested Description reads itself from the same stream.
          if (__field.type == (byte)12) {
              this.dataExporter = new Description();
              this.dataExporter.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 15 is TType.LIST of strings; for example, a header count of 2 reads two strings
          // in order. The new list replaces any earlier one.
          if (__field.type == (byte)15) {
            TList list = iprot.readListBegin();

            this.supportedServices = new ArrayList(list.size);
            for (int i = 0; i < list.size; ++i)
            {
              String elem;
              elem = iprot.readString();
              this.supportedServices.add(elem);
            }
            iprot.readListEnd();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(new TStruct("registerDataExporter_args"));
    if (this.dataExporter != null) {
      oprot.writeFieldBegin(dataExporterField);
      this.dataExporter.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.supportedServices != null) {
      oprot.writeFieldBegin(supportedServicesField);
      // The element type is declared as STRING and each element is cast to String, so any other
      // object in the list fails with ClassCastException.
      oprot.writeListBegin(new TList(TType.STRING, this.supportedServices.size()));
      for (java.util.Iterator iter = this.supportedServices.iterator(); iter.hasNext();)
      {
        String service = (String)iter.next();
        oprot.writeString(service);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
