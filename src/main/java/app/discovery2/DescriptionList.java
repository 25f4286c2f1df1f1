/*
 * Wraps a list of Description structs as one Thrift field, services, encoded as a Thrift list of
 * structs. read decodes the declared element count and builds each element with Description.read.
 * write emits the count from size() and then each element through Description.write. Equality and
 * hashing defer to the List's own equals and hashCode, which use Description's equals and hashCode
 * element by element.
 */
package app.discovery2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.commons.lang.builder.HashCodeBuilder;
import thrift.TBase;
import org.apache.thrift.TException;

@SuppressWarnings({"rawtypes", "serial", "unchecked"})
public class DescriptionList implements TBase, Serializable {
    public static final TField servicesField = new TField("services", TType.LIST, (short)1);
    // A raw list that write casts element by element to Description, so when written it must hold
    // only non-null Description instances.
    public List services;

    public DescriptionList() {
    }

    // Stores the given list itself rather than a copy, so later changes by the caller show up
    // here.
    public DescriptionList(List services) {
        this();
        this.services = services;
    }

    // Returns the live list, not a copy.
    public List getServices() {
        return this.services;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();

        while(true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                this.validate();
                return;
            }

            switch(field.id) {
                case 1:
                    if (field.type == TType.LIST) {
                        // The declared size both presizes the ArrayList and bounds the loop, so
                        // exactly that many Description structs are read. A count of 0 yields an
                        // empty, non-null list.
                        TList _list0 = iprot.readListBegin();
                        this.services = new ArrayList(_list0.size);

                        for(int _i2 = 0; _i2 < _list0.size; ++_i2) {
                            Description _elem1 = new Description();
                            _elem1.read(iprot);
                            this.services.add(_elem1);
                        }

                        iprot.readListEnd();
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
        this.validate();
        oprot.writeStructBegin(new TStruct("DescriptionList"));
        // A null list omits field 1, while an empty list still writes it with count 0, so a reader
        // gets null or an empty list respectively.
        if (this.services != null) {
            oprot.writeFieldBegin(servicesField);
            oprot.writeListBegin(new TList(TType.STRUCT, this.services.size()));

            Description _iter4;
            // The body fetches the next element and the update clause writes it, so each element
            // is written after assignment and before the next hasNext check. An empty list writes
            // only the list header.
            for(Iterator it = this.services.iterator(); it.hasNext(); _iter4.write(oprot)) {
                _iter4 = (Description)it.next();
            }

            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }

        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("DescriptionList(");
        sb.append("services:");
        if (this.services == null) {
            sb.append("null");
        } else {
            // Uses the list's own toString.
            sb.append(this.services);
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        boolean present_services = this.services != null;
        builder.append(present_services);
        if (present_services) {
            builder.append(this.services);
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else {
            return that instanceof DescriptionList ? this.matches((DescriptionList)that) : false;
        }
    }

    public boolean matches(DescriptionList that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_services = this.services != null;
            boolean that_present_services = that.services != null;
            if (this_present_services || that_present_services) {
                if (!this_present_services || !that_present_services) {
                    return false;
                }

                // Delegates to List.equals, so element order matters and each pair is compared
                // through Description.equals.
                if (!this.services.equals(that.services)) {
                    return false;
                }
            }

            return true;
        }
    }
}
