/*
 * Carries a user id and optional first and last names as three string fields, and converts them to
 * and from the Thrift wire format under ids 1 to 3. write sends only non-null strings. read walks
 * the field headers until the stop marker and leaves any field it does not find unchanged.
 * Equality and hashCode treat each field as matching only when both sides are null or both hold
 * equal strings. toString prints userId every time but prints the name fields only when they are
 * set.
 */
package app.discovery2;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import thrift.TBase;

import java.io.Serializable;

public class UserInfo implements TBase, Serializable
{
  public String userId;
  public String firstName;
  public String lastName;
  public UserInfo()
  {
  }

  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.STRING, (short) 1);
  public static final TField FIRST_NAME_FIELD_DESC = new TField("firstName", TType.STRING, (short) 2);
  public static final TField LAST_NAME_FIELD_DESC = new TField("lastName", TType.STRING, (short) 3);

  /** for write("UserInfo") */
  @Override
  public void write(TProtocol outp) throws TException
  {
    validate();
    outp.writeStructBegin(new TStruct("UserInfo"));// write struct begin
    // Null fields are left out, so a reader sees them as absent. An empty string is non-null and
    // is written.
    if (userId != null)
    {
      outp.writeFieldBegin(USER_ID_FIELD_DESC);// write field header
      outp.writeString(userId);
      outp.writeFieldEnd();
    }
    if ((firstName != null) && !(firstName == null))
    {
      outp.writeFieldBegin(FIRST_NAME_FIELD_DESC);// write field header
      outp.writeString(firstName);
      outp.writeFieldEnd();
    }
    if ((lastName != null) && !(lastName == null))
    {
      outp.writeFieldBegin(LAST_NAME_FIELD_DESC);// write field header
      outp.writeString(lastName);
      outp.writeFieldEnd();
    }
    outp.writeFieldStop();// write field stop
    outp.writeStructEnd();// write struct end
  }

  /** for read("UserInfo") */
  @Override
  public void read(TProtocol inp) throws TException
  {
    // Fields may arrive in any order. Ids not seen in the input leave this object's current values
    // in place.
    inp.readStructBegin();
    while (true) {
      TField schemeField = inp.readFieldBegin();
      if (schemeField.type == (byte) 0) { // check if struct end is reached
        break;
      }

      switch (schemeField.id) {
        case 1:
          // A field under a known id but with an unexpected wire type is skipped, not read.
          if (schemeField.type == (byte) 11) {
            userId = inp.readString();
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 2:
          if (schemeField.type == (byte) 11) {
            firstName = inp.readString();
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        case 3:
          if (schemeField.type == (byte) 11) {
            lastName = inp.readString();
          } else
            TProtocolUtil.skip(inp, schemeField.type);
          break;

        // Unknown ids are skipped whole, so input with extra fields still parses.
        default:
          TProtocolUtil.skip(inp, schemeField.type);
      }
      inp.readFieldEnd();
    }
    inp.readStructEnd();

    validate();
  }

  /** check fields equality */
  public boolean fieldsEqual(UserInfo other)
  {
    // Each field is compared with case-sensitive String.equals. For example, firstName "Ann"
    // against "ann" gives false. null against "" also gives false, because only one side is
    // present.
    if (other == null)
      return false;
    // userId
    boolean userId_this_present = this.userId != null;
    boolean userId_other_present = other.userId != null;
    if (userId_this_present || userId_other_present) {
      if (userId_this_present && userId_other_present) {
        if (!this.userId.equals(other.userId))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // firstName
    boolean firstName_this_present = this.firstName != null;
    boolean firstName_other_present = other.firstName != null;
    if (firstName_this_present || firstName_other_present) {
      if (firstName_this_present && firstName_other_present) {
        if (!this.firstName.equals(other.firstName))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    // lastName
    boolean lastName_this_present = this.lastName != null;
    boolean lastName_other_present = other.lastName != null;
    if (lastName_this_present || lastName_other_present) {
      if (lastName_this_present && lastName_other_present) {
        if (!this.lastName.equals(other.lastName))
          return false;
      } else {
        // only one side has the field
        return false;
      }
    }
    return true;
  }

  public void validate()
  {
  }

  public boolean equals(Object other)
  {
    // Any UserInfo, including a subclass, goes to fieldsEqual. Null and other types give false.
    if (other == null)
      return false;
    else if (other instanceof UserInfo)
      return fieldsEqual((UserInfo) other);
    else
      return false;
  }

  public int hashCode()
  {
    // A presence flag and then the value are appended for each field, with the same null rule as
    // fieldsEqual. Equal strings hash equally, so objects equal under fieldsEqual get equal
    // hashes.
    HashCodeBuilder _b = new HashCodeBuilder();
    boolean userId_present = userId != null;
    _b.append(userId_present);
    if (userId_present)
      _b.append(userId);
    boolean firstName_present = firstName != null;
    _b.append(firstName_present);
    if (firstName_present)
      _b.append(firstName);
    boolean lastName_present = lastName != null;
    _b.append(lastName_present);
    if (lastName_present)
      _b.append(lastName);
    return _b.toHashCode();
  }

  /** for toString() */
  public String toString()
  {
    // userId is always printed, as null if unset, while firstName and lastName appear only when
    // non-null. For example, userId u1 with only lastName B gives UserInfo(userId:u1, lastName:B).
    StringBuffer _sb = new StringBuffer("UserInfo(");
    _sb.append("userId:");
    if (this.userId == null)
      _sb.append("null");
    else
      _sb.append(this.userId);
    if (this.firstName != null)
    {
      _sb.append(", ");
      _sb.append("firstName:");
      if (this.firstName == null)
        _sb.append("null");
      else
        _sb.append(this.firstName);
    }
    if (this.lastName != null)
    {
      _sb.append(", ");
      _sb.append("lastName:");
      if (this.lastName == null)
        _sb.append("null");
      else
        _sb.append(this.lastName);
    }
    _sb.append(")");
    return _sb.toString();
  }
}
