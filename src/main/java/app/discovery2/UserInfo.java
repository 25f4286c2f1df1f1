package app.discovery2;

import java.io.Serializable;

/**
 * Three optional string fields; nulls are left out when written.
 */
public class UserInfo implements o6.d_2, Serializable
{
  public String userId;
  public String firstName;
  public String lastName;
  public UserInfo()
  {
  }

  public static final p6.d_2 USER_ID_FIELD_DESC = new p6.d_2("userId", (byte) 11, (short) 1);
  public static final p6.d_2 FIRST_NAME_FIELD_DESC = new p6.d_2("firstName", (byte) 11, (short) 2);
  public static final p6.d_2 LAST_NAME_FIELD_DESC = new p6.d_2("lastName", (byte) 11, (short) 3);

  /** for write("UserInfo") */
  @Override
  public void a(p6.i_2 outp) throws o6.h_2
  {
    validate();
    outp.K(new p6.n_2("UserInfo"));// write struct begin
    if (userId != null)
    {
      outp.x(USER_ID_FIELD_DESC);// write field header
      outp.J(userId);
      outp.y();
    }
    // The second clause repeats the first, so the field is written exactly when it is non-null; an
    // empty string is still written.
    if ((firstName != null) && !(firstName == null))
    {
      outp.x(FIRST_NAME_FIELD_DESC);// write field header
      outp.J(firstName);
      outp.y();
    }
    if ((lastName != null) && !(lastName == null))
    {
      outp.x(LAST_NAME_FIELD_DESC);// write field header
      outp.J(lastName);
      outp.y();
    }
    outp.z();// write field stop
    outp.L();// write struct end
  }

  /** for read("UserInfo") */
  @Override
  public void b(p6.i_2 inp) throws o6.h_2
  {
    inp.t();
    while (true) {
      p6.d_2 schemeField = inp.f();
      if (schemeField.b == (byte) 0) { // check if struct end is reached
        break;
      }

      // Fields may arrive in any order and are matched by id; a repeated id overwrites the earlier
      // value.
      switch (schemeField.c) {
        case 1:
          if (schemeField.b == (byte) 11) {
            userId = inp.s();
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        case 2:
          if (schemeField.b == (byte) 11) {
            firstName = inp.s();
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        case 3:
          // A lastName with a type byte other than 11 is skipped and stays null.
          if (schemeField.b == (byte) 11) {
            lastName = inp.s();
          } else
            p6.l_2.a(inp, schemeField.b);
          break;

        default:
          p6.l_2.a(inp, schemeField.b);
      }
      inp.g();
    }
    inp.u();

    validate();
  }

  /** check fields equality */
  public boolean fieldsEqual(UserInfo other)
  {
    // Present versus null counts as unequal, so an empty string and null differ in both equals and
    // hashCode.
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
    if (other == null)
      return false;
    else if (other instanceof UserInfo)
      return fieldsEqual((UserInfo) other);
    else
      return false;
  }

  public int hashCode()
  {
    o6.a_2 _b = new o6.a_2();
    boolean userId_present = userId != null;
    _b.i(userId_present);
    if (userId_present)
      _b.g(userId);
    boolean firstName_present = firstName != null;
    _b.i(firstName_present);
    if (firstName_present)
      _b.g(firstName);
    boolean lastName_present = lastName != null;
    _b.i(lastName_present);
    if (lastName_present)
      _b.g(lastName);
    return _b.s();
  }

  /** for toString() */
  public String toString()
  {
    // userId is always printed, as "null" when unset, while firstName and lastName appear only
    // when non-null. The inner null checks can never take their "null" branch.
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
