/*
 * Implements the calling side of a Thrift service with two methods, refreshComplete and
 * servicesUpdate, which take a string-to-string filter and return a boolean. Client writes a CALL
 * message with a new sequence number, serialises the matching Args struct and flushes. It then
 * reads the reply into the matching Result struct and returns that struct's success field.
 * Exception replies, mismatched sequence numbers and replies without a success field all become
 * TApplicationException, which is rethrown unchecked through sneakyThrow.
 */
package app.discovery2;

import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all") public abstract class ServicesUpdateListener {

  /**
   * Reply struct of refreshComplete. success is field 0, and isSetFlags[0] records whether the
   * reply carried it, because false is also the default value.
   */
  public static final class RefreshCompleteResult implements Serializable {
    public static final TField SUCCESS_FIELD = new TField("success", TType.BOOL, (short)0);

    public boolean success;
    public boolean[] isSetFlags = new boolean[1];

    /**
     * Static accessor the Client uses to check presence after read; it returns the live array, not
     * a copy.
     */
    public static boolean[] getIsSetFlags(RefreshCompleteResult result) {
      return result.isSetFlags;
    }

    public void read(TProtocol connection) throws TException {
      connection.readStructBegin();
      while (true)
      {
        // read returns from inside the loop at STOP, after readStructEnd, so the final
        // readFieldEnd is reached only for real fields.
        TField field = connection.readFieldBegin();
        if (field.type == TType.STOP) { // stop
          connection.readStructEnd();
          return;
        }
        // Only id 0 with type BOOL is taken. Any other id, or id 0 with another type, is skipped
        // and leaves the flag false, which the Client turns into MISSING_RESULT.
        if (field.id != 0) {
          TProtocolUtil.skip(connection, field.type);
        } else if (field.type == TType.BOOL) {
          this.success = connection.readBool();
          this.isSetFlags[0] = true;
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        connection.readFieldEnd();
      }
    }
  }

  public static final class RefreshCompleteArgs implements Serializable {
    public static final TField FILTER_FIELD = new TField("filter", TType.MAP, (short)1);

    public Map filter;

    public RefreshCompleteArgs(Map filter) {
      this.filter = filter;
    }

    public void write(TProtocol connection) throws TException {
      connection.writeStructBegin(new TStruct("refreshComplete_args"));
      // A null filter leaves field 1 out. Otherwise the map header declares string keys and
      // values, and each key and value is cast to String, so a non-String entry throws
      // ClassCastException partway through the message.
      if (this.filter != null) {
        connection.writeFieldBegin(FILTER_FIELD);
        connection.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
        for (Map.Entry entry : (Set<Map.Entry>) this.filter.entrySet())
        {
          connection.writeString((String) entry.getKey());
          connection.writeString((String) entry.getValue());
        }
        connection.writeMapEnd();
        connection.writeFieldEnd();
      }
      connection.writeFieldStop();
      connection.writeStructEnd();
    }
  }

  /**
   * Same layout and reading rules as RefreshCompleteResult, used for the servicesUpdate reply.
   */
  public static final class ServicesUpdateResult implements Serializable {
    public static final TField SUCCESS_FIELD = new TField("success", TType.BOOL, (short)0);

    public boolean success;
    public boolean[] isSetFlags = new boolean[1];

    public static boolean[] getIsSetFlags(ServicesUpdateResult result) {
      return result.isSetFlags;
    }

    public void read(TProtocol connection) throws TException {
      connection.readStructBegin();
      while (true)
      {
        TField field = connection.readFieldBegin();
        if (field.type == TType.STOP) { // stop
          connection.readStructEnd();
          return;
        }
        if (field.id != 0) {
          TProtocolUtil.skip(connection, field.type);
        } else if (field.type == TType.BOOL) {
          this.success = connection.readBool();
          this.isSetFlags[0] = true;
        } else {
          TProtocolUtil.skip(connection, field.type);
        }
        connection.readFieldEnd();
      }
    }
  }

  public static final class ServicesUpdateArgs implements Serializable {
    public static final TField FILTER_FIELD = new TField("filter", TType.MAP, (short)1);
    public static final TField SERVICE_ENDPOINT_LIST_FIELD = new TField("serviceEndpointList", TType.LIST, (short)2);

    public Map filter;
    public List serviceEndpointList;

    /**
     * Either argument may be null, and each null one is left out of the written struct.
     */
    public ServicesUpdateArgs(Map filter, List serviceEndpointList) {
      this.filter = filter;
      this.serviceEndpointList = serviceEndpointList;
    }

    public void write(TProtocol connection) throws TException {
      connection.writeStructBegin(new TStruct("servicesUpdate_args"));
      if (this.filter != null) {
        connection.writeFieldBegin(FILTER_FIELD);
        connection.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.filter.size()));
        for (Map.Entry entry : (Set<Map.Entry>) this.filter.entrySet())
        {
          connection.writeString((String) entry.getKey());
          connection.writeString((String) entry.getValue());
        }
        connection.writeMapEnd();
        connection.writeFieldEnd();
      }
      if (this.serviceEndpointList != null) {
        connection.writeFieldBegin(SERVICE_ENDPOINT_LIST_FIELD);
        connection.writeListBegin(new TList(TType.STRUCT, this.serviceEndpointList.size()));
        // Each element must be a ServiceEndpointData, which writes itself as a nested struct
        // inside the list.
        for (ServiceEndpointData endpoint : (List<ServiceEndpointData>) this.serviceEndpointList)
        {
          endpoint.write(connection);
        }
        connection.writeListEnd();
        connection.writeFieldEnd();
      }
      connection.writeFieldStop();
      connection.writeStructEnd();
    }
  }

  /**
   * A Client sends a request and then reads its reply on the same pair of protocols, and seqId is
   * a plain shared counter, so calls on one Client must run one at a time.
   */
  public static class Client implements TServiceClient, Iface {
    /**
     * Starts at 0 and is pre-incremented, so the first call uses 1, and a reply must echo the
     * current value.
     */
    public int seqId;
    public TProtocol inputProtocol;
    public TProtocol outputProtocol;

    public TProtocol getInputProtocol() {
        return inputProtocol;
    }

    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /**
     * Pass the same protocol twice when one connection carries both directions, as
     * Factory.getClient(TProtocol) does.
     */
    public Client(TProtocol inputProtocol, TProtocol outputProtocol) {
      this.inputProtocol = inputProtocol;
      this.outputProtocol = outputProtocol;
    }

    @Override
    public boolean refreshComplete(Map filter) {
      try {
        outputProtocol.writeMessageBegin(new TMessage("refreshComplete", TMessageType.CALL, ++seqId));
        new RefreshCompleteArgs(filter).write(outputProtocol);
        outputProtocol.writeMessageEnd();
        // The request must reach the transport before the reply is read, so the output is flushed
        // first.
        outputProtocol.getTransport().flush();
        TMessage message = inputProtocol.readMessageBegin();
        // An EXCEPTION reply carries a TApplicationException in place of the result. It is read
        // and its message end consumed before it is thrown.
        if (message.type == TMessageType.EXCEPTION) { // exception reply
          TApplicationException exception = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw exception;
        }
        // The sequence check comes after the exception check, so an exception reply is thrown
        // whatever its seqid.
        if (message.seqid != seqId) {
          throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "refreshComplete failed: out of sequence response");
        }
        RefreshCompleteResult result = new RefreshCompleteResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        // A reply without a success field has no usable result, and returning the default false
        // would hide that, so it is reported as MISSING_RESULT.
        if (!RefreshCompleteResult.getIsSetFlags(result)[0]) {
          throw new TApplicationException(TApplicationException.MISSING_RESULT, "refreshComplete failed: unknown result");
        }
        return result.success;
      } catch (Throwable thrown) {
        // Checked exceptions pass out unchanged even though Iface declares none, so callers may
        // receive TApplicationException or transport exceptions.
        throw sneakyThrow(thrown);
      }
    }

    @Override
    public boolean servicesUpdate(Map filter, List serviceEndpointList) {
      try {
        outputProtocol.writeMessageBegin(new TMessage("servicesUpdate", TMessageType.CALL, ++seqId));
        new ServicesUpdateArgs(filter, serviceEndpointList).write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
        // Follows the same request and reply steps as refreshComplete, with two arguments sent in
        // servicesUpdate_args.
        TMessage message = inputProtocol.readMessageBegin();
        if (message.type == TMessageType.EXCEPTION) { // exception reply
          TApplicationException exception = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw exception;
        }
        if (message.seqid != seqId) {
          throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "servicesUpdate failed: out of sequence response");
        }
        ServicesUpdateResult result = new ServicesUpdateResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        if (!ServicesUpdateResult.getIsSetFlags(result)[0]) {
          throw new TApplicationException(TApplicationException.MISSING_RESULT, "servicesUpdate failed: unknown result");
        }
        return result.success;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }

    // rethrows checked exceptions that the interface does not declare
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so this throws the original Throwable unchanged and
      // never returns. The RuntimeException return type only lets callers write throw
      // sneakyThrow(...) to end their method.
      throw (T) thrown;
    }

    /** The client factory under its long name. */
    public static class Factory implements TServiceClientFactory {

        /**
         * This overload uses separate protocols for reading replies and writing requests.
         */
        @Override

        public Client getClient(TProtocol input, TProtocol output) {

            return new Client(input, output);

        }

      @Override
      public Client getClient(TProtocol protocol) {
        return new Client(protocol, protocol);
      }
    }
  }

  /**
   * When called through Client, each boolean return is the success field of the matching Result
   * struct.
   */
  public interface Iface {
    boolean refreshComplete(Map filter);

    boolean servicesUpdate(Map filter, List serviceEndpointList);
  }
}
