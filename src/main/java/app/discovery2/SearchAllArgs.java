/*
 * Carries the arguments of a searchAll call over Thrift: a Description in field 1, a list of
 * explorer id strings in field 2 and an accountOnly flag in field 3. The reference fields are
 * written only when they are non-null, while accountOnly is always written because a boolean
 * cannot be null. issetBits[0] records whether the flag came from the constructor or from read.
 * Both constructors allocate the one-slot flag array, so read can set it without a null check.
 */
package app.discovery2;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SearchAllArgs implements Serializable {
  public static final TField sdField               = new TField("sd", TType.STRUCT, (short)1);
  public static final TField explorerIdsField     = new TField("explorerIds", TType.LIST, (short)2);
  public static final TField accountOnlyField    = new TField("accountOnly", TType.BOOL, (short)3);

  public Description sd;
  public List explorerIds;
  public boolean accountOnly;
  /**
   * Slot 0 tracks accountOnly. After the no-arg constructor it stays false until read sees field
   * 3.
   */
  public boolean[] issetBits;

  public SearchAllArgs() {
    this.issetBits = new boolean[1];
  }
  public SearchAllArgs(Description sd, List explorerIds, boolean accountOnly) {
    this.issetBits = new boolean[1];
    this.sd = sd;
    this.explorerIds = explorerIds;
    this.accountOnly = accountOnly;
    // The three-argument constructor counts accountOnly as supplied even when its value is false.
    this.issetBits[0] = true;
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
          if (__field.type == (byte)12) {
              this.sd = new Description();
              this.sd.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          // Type 15 is TType.LIST of strings. The decoded list replaces any earlier one.
          if (__field.type == (byte)15) {
            TList list = iprot.readListBegin();

            this.explorerIds = new ArrayList(list.size);
            for (int i = 0; i < list.size; ++i)
            {
              String elem;
              elem = iprot.readString();
              this.explorerIds.add(elem);
            }
            iprot.readListEnd();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          // Type 2 is TType.BOOL. The flag is set only when the value actually arrives, so a false
          // read from the stream and a missing field differ only in issetBits[0].
          if (__field.type == (byte)2) {
              this.accountOnly = iprot.readBool();
              this.issetBits[0] = true;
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
    oprot.writeStructBegin(new TStruct("searchAll_args"));
    if (this.sd != null) {
      oprot.writeFieldBegin(sdField);
      this.sd.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.explorerIds != null) {
      oprot.writeFieldBegin(explorerIdsField);
      oprot.writeListBegin(new TList(TType.STRING, this.explorerIds.size()));
      for (java.util.Iterator iter = this.explorerIds.iterator(); iter.hasNext();)
      {
        String explorerId = (String)iter.next();
        oprot.writeString(explorerId);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // Written without checking issetBits, so a flag that was never set goes out as false.
    oprot.writeFieldBegin(accountOnlyField);
    oprot.writeBool(this.accountOnly);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
