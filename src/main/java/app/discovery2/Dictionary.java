package app.discovery2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A versioned string-to-string map. version is always written, even if it was never set;
 * versionIsSet records whether it was set by read or setVersion.
 */
public class Dictionary implements o6.d_2, Serializable {
  public static final p6.d_2 versionField = new p6.d_2("version", (byte)6, (short)1);
  public static final p6.d_2 entriesField = new p6.d_2("entries", (byte)13, (short)2);
  public Map entries;
  public short version;
  public boolean[] versionIsSet = new boolean[1];
  public Dictionary() {}

  // Reads this struct from the protocol.
  public void b(p6.i_2 iprot) throws o6.h_2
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
          if (__field.b == (byte)6) {
              this.version = iprot.h();
              // Set only when field 1 arrives with type 6; a missing version stays 0 with its flag
              // false.
              this.versionIsSet[0] = true;
          } else { 
            p6.l_2.a(iprot, __field.b);
          }
          break;
        case 2:
          if (__field.b == (byte)13) {
            p6.g_2 map = iprot.m();
            // Capacity is twice the entry count, so for example 10 entries give capacity 20 and
            // the map fills without resizing at the default load factor.
            this.entries = new HashMap(map.c * 2);
            for (int i = 0; i < map.c; ++i)
            {
              String key;
              String val;
              key = iprot.s();
              val = iprot.s();
              // A repeated key on the wire overwrites the earlier value, so the map can end up
              // smaller than the count that was sent.
              this.entries.put(key, val);
            }
            iprot.n();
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
    validate();
  }

  // Writes this struct to the protocol.
  public void a(p6.i_2 oprot) throws o6.h_2 {
    validate();

    oprot.K(new p6.n_2("Dictionary"));
    oprot.x(versionField);
    oprot.A(this.version);
    oprot.y();
    if (this.entries != null) {
      oprot.x(entriesField);
      // Both key and value use type 11, which matches the string-only read.
      oprot.F(new p6.g_2((byte)11, (byte)11, this.entries.size()));
      for (java.util.Iterator iter = this.entries.entrySet().iterator(); iter.hasNext();)
      {
       Map.Entry entry = (Map.Entry)iter.next();
        oprot.J((String)entry.getKey());
        oprot.J((String)entry.getValue());
      }
      oprot.G();
      oprot.y();
    }
    oprot.z();
    oprot.L();
  }

  public void validate() {
  }
  public boolean isEqualTo(Dictionary that) {
    if (that == null)
      return false;

    // version is compared first and always; versionIsSet plays no part in equality.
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
    o6.a_2 builder = new o6.a_2();
    builder.i(true);
    builder.h(version);
    boolean present_entries = this.entries != null;
    builder.i(present_entries);
    if (present_entries)
      builder.g(entries);
    return builder.s();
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
    // This copies from the other object's flag array, so this copy's flag does not alias it.
    System.arraycopy(other.versionIsSet, 0, this.versionIsSet, 0, other.versionIsSet.length);
    this.version = other.version;
    if (other.entries != null) {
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
   * Only false has an effect, and it clears entries; true leaves the map as it is.
   */
  public void setEntriesSet(boolean __value) {
    if (!__value) {
      this.entries = null;
    }
  }

  public void addEntry(String in_key_elem, String in_val_elem) {
    if (this.entries == null) {
      this.entries = new HashMap();
    }
    this.entries.put(in_key_elem, in_val_elem);
  }

  public void setVersion(short version) {
    this.version = version;
    this.versionIsSet[0] = true;
  }

}
