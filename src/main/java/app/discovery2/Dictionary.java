/*
 * A versioned string-to-string map carried over a Thrift protocol as field 1, an i16 version, and
 * field 2, the entries map. versionIsSet records whether read or setVersion assigned the version.
 * write still always emits the version, which is 0 if never assigned, and equality and hashing
 * ignore the flag. Entries may be null; write then omits field 2, and equality treats a null map
 * and a non-null one as different. The copy constructor builds a new HashMap, so the copy and the
 * source can change apart.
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
import java.util.Map;

public class Dictionary implements TBase, Serializable {
  public static final TField versionField = new TField("version", TType.I16, (short)1);
  public static final TField entriesField = new TField("entries", TType.MAP, (short)2);
  public Map entries;
  public short version;
  /**
   * Slot 0 tracks version. Only read and setVersion set it, and nothing in this class clears it.
   */
  public boolean[] versionIsSet = new boolean[1];
  public Dictionary() {}

  // Reads this struct from the protocol.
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
          // Type 6 is TType.I16. A version sent under another type is skipped, and the flag stays
          // as it was.
          if (__field.type == (byte)6) {
              this.version = iprot.readI16();
              this.versionIsSet[0] = true;
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 13 is TType.MAP. The decoded map replaces any earlier entries instead of merging
          // with them.
          if (__field.type == (byte)13) {
            TMap map = iprot.readMapBegin();
            this.entries = new HashMap(map.size * 2);
            for (int i = 0; i < map.size; ++i)
            {
              String key;
              String val;
              key = iprot.readString();
              val = iprot.readString();
              this.entries.put(key, val);
            }
            iprot.readMapEnd();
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
    validate();
  }

  // Writes this struct to the protocol.
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(new TStruct("Dictionary"));
    // Written with no presence check, so a version that was never set goes out as 0.
    oprot.writeFieldBegin(versionField);
    oprot.writeI16(this.version);
    oprot.writeFieldEnd();
    if (this.entries != null) {
      oprot.writeFieldBegin(entriesField);
      // The header declares string keys and values plus the entry count. Each key and value is
      // cast to String, so a non-String entry fails with ClassCastException.
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.entries.size()));
      for (java.util.Iterator iter = this.entries.entrySet().iterator(); iter.hasNext();)
      {
       Map.Entry entry = (Map.Entry)iter.next();
        oprot.writeString((String)entry.getKey());
        oprot.writeString((String)entry.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() {
  }
  public boolean isEqualTo(Dictionary that) {
    if (that == null)
      return false;

    // Versions compare first; for example, versions 1 and 2 give false whatever the entries hold.
    if (this.version != that.version)
      return false;

    boolean this_present_entries = this.entries != null;
    boolean that_present_entries = that.entries != null;
    if (this_present_entries || that_present_entries) {
      if (!(this_present_entries && that_present_entries))
        return false;
      if (!this.entries.equals(that.entries))
        return false;
    }
    return true;
  }
  public int hashCode() {
    HashCodeBuilder builder = new HashCodeBuilder();
    // The constant true stands in for the presence flag of version, which always counts as
    // present, in the same pattern used for entries.
    builder.append(true);
    builder.append(version);
    boolean present_entries = this.entries != null;
    builder.append(present_entries);
    if (present_entries)
      builder.append(entries);
    return builder.toHashCode();
  }
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Dictionary)
      return this.isEqualTo((Dictionary)that);
    return false;
  }

  public String toString() {
    StringBuffer ret = new StringBuffer("Dictionary(");
    ret.append("version:");
    ret.append(this.version);
    ret.append(", ");
    ret.append("entries:");
    if (this.entries == null) {
      ret.append("null");
    } else {
      ret.append(this.entries);
    }
    ret.append(")");
    return ret.toString();
  }

  // Make a deep copy.
  public Dictionary(Dictionary other) {
    // Copies the flags element by element into this object's own array, so the two objects never
    // share flag state. A null other throws NullPointerException here.
    System.arraycopy(other.versionIsSet, 0, this.versionIsSet, 0, other.versionIsSet.length);
    this.version = other.version;
    if (other.entries != null) {
      // Builds a fresh map. Keys and values are immutable Strings, so copying the references gives
      // contents that are independent of the source.
      Map copy = new HashMap();
      for (java.util.Iterator iter = other.entries.entrySet().iterator(); iter.hasNext();)
      {
       Map.Entry entry = (Map.Entry)iter.next();
        String key = (String)entry.getKey();
        String val = (String)entry.getValue();
        copy.put(key, val);
      }
      this.entries = copy;
    }
  }

  public Map getEntries() {
    return this.entries;
  }

  public void setEntries(Map entries) {
    this.entries = entries;
  }

  /**
   * Passing false clears entries, and passing true leaves them as they are.
   */
  public void setEntriesSet(boolean __value) {
    if (!__value) {
      this.entries = null;
    }
  }

  /**
   * Creates the map on first use. Adding a key that is already present overwrites its previous
   * value.
   */
  public void addEntry(String in_key_elem, String in_val_elem) {
    if (this.entries == null) {
      this.entries = new HashMap();
    }
    this.entries.put(in_key_elem, in_val_elem);
  }

  /**
   * Sets the flag as well, so the version counts as assigned even when it is 0.
   */
  public void setVersion(short version) {
    this.version = version;
    this.versionIsSet[0] = true;
  }

}
