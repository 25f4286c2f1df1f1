package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Argument struct for a registerDataExporter call: field 1 is the exporter Description, field 2 is
 * a list of strings.
 */
public final class RegisterDataExporterArgs implements Serializable {
  public static final p6.d_2 dataExporterField       = new p6.d_2("dataExporter", (byte)12, (short)1);
  public static final p6.d_2 supportedServicesField = new p6.d_2("supportedServices", (byte)15, (short)2);

  public Description dataExporter;
  public List supportedServices;
  public RegisterDataExporterArgs() {}
  public RegisterDataExporterArgs(Description dataExporter, List supportedServices) {
    this();
    this.dataExporter = dataExporter;
    this.supportedServices = supportedServices;
  }

  public void read(p6.i_2 iprot) throws o6.h_2
  {
    p6.d_2 __field;
    iprot.t();
    while (true)
    {
      __field = iprot.f();
      if (__field.b == 0) { 
        break;
      }
      switch (__field.c)
      {
        case 1:
          if (__field.b == (byte)12) {
              this.dataExporter = new Description();
              this.dataExporter.b(iprot);
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          if (__field.b == (byte)15) {
            p6.f_2 list = iprot.k();

            // Each element is read as a string, matching the type 11 list that write emits.
            this.supportedServices = new ArrayList(list.b);
            for (int i = 0; i < list.b; ++i)
            {
              String elem;
              elem = iprot.s();
              this.supportedServices.add(elem);
            }
            iprot.l();
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        default:
          p6.l_2.a(iprot, __field.b);
          break;
      }
      iprot.g();
    }
    iprot.u();
  }

  public void write(p6.i_2 oprot) throws o6.h_2 {
    oprot.K(new p6.n_2("registerDataExporter_args"));
    if (this.dataExporter != null) {
      oprot.x(dataExporterField);
      this.dataExporter.a(oprot);
      oprot.y();
    }
    if (this.supportedServices != null) {
      oprot.x(supportedServicesField);
      // The list header carries the element type 11 and the count, so a reader knows how many
      // strings to take before the list end.
      oprot.D(new p6.f_2((byte)11, this.supportedServices.size()));
      for (java.util.Iterator iter = this.supportedServices.iterator(); iter.hasNext();)
      {
        String service = (String)iter.next();
        oprot.J(service);
      }
      oprot.E();
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

}
