/*
 * Defines the wire structs and both sides of a Thrift callback service with four calls:
 * serviceAdded, serviceRemoved, searchComplete and discoveryComplete. CallbackClient writes a CALL
 * message holding the matching args struct and flushes it; only discoveryComplete then blocks to
 * read a reply. CallbackProcessor reads the message header, picks the args struct by method name,
 * decodes it, invokes its CallbackListener, and writes a reply only for discoveryComplete or for
 * errors. Each read method matches fields by id and wire type alone, skipping the rest, and each
 * write method sends only non-null fields.
 */
package app.discovery2;

import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

import java.io.Serializable;

/**
 * Grouping class for common Discovery request and response structures.
 */
public abstract class DiscoveryMessages {

  //////////////////////////////////////////////////////////////////////////////
  // DeviceCallback messages

  public final static class ServiceAddedArgs implements Serializable {
    /**
     * Each of these fields stays null when the incoming struct lacks it or sends it with an
     * unexpected type, and write leaves null fields out.
     */
    public Device device;
    public Description description;
    public String explorerId;

    public ServiceAddedArgs() {
    }

    public ServiceAddedArgs(
            Device device,
            Description description,
            String explorerId) {

      this.device = device;
      this.description = description;
      this.explorerId = explorerId;
    }

    /**
     * Loops until the STOP marker. Ids 1 to 3 are decoded only when their wire type is struct,
     * struct and string respectively. Every other field is skipped whole with TProtocolUtil.skip,
     * so the next readFieldBegin starts on a field boundary. For example, a field with id 3 but
     * type I32 is skipped, and explorerId keeps the value it had.
     */
    public void read(TProtocol in) throws TException {
      in.readStructBegin();

      while (true) {
        TField f = in.readFieldBegin();

        if (f.type == TType.STOP) {
          break;
        }

        switch (f.id) {
          case 1: {
            if (f.type == TType.STRUCT) {
              // A fresh Device is built for each occurrence, so a repeated field 1 replaces the
              // earlier value rather than merging into it.
              this.device = new Device();
              this.device.read(in);
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          case 2: {
            if (f.type == TType.STRUCT) {
              this.description = new Description();
              this.description.read(in);
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          case 3: {
            if (f.type == TType.STRING) {
              this.explorerId = in.readString();
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          default: {
            TProtocolUtil.skip(in, f.type);
            break;
          }
        }

        in.readFieldEnd();
      }

      in.readStructEnd();
    }

    /**
     * Each id and type here must match a case label in read, because read identifies fields by id
     * and type, not by name.
     */
    public final static TField DEVICE_FIELD =
            new TField("device", TType.STRUCT, (short) 1);
    public final static TField DESCRIPTION_FIELD =
            new TField("descriprion", TType.STRUCT, (short) 2);
    public final static TField EXPLORER_ID_FIELD =
            new TField("explorerId", TType.STRING, (short) 3);

    /**
     * Fields go out in id order and only when non-null, followed by the stop marker that ends
     * read's loop on the other side.
     */
    public void write(TProtocol out) throws TException {
      out.writeStructBegin(new TStruct("serviceAdded_args"));

      if (this.device != null) {
        out.writeFieldBegin(DEVICE_FIELD);
        this.device.write(out);
        out.writeFieldEnd();
      }

      if (this.description != null) {
        out.writeFieldBegin(DESCRIPTION_FIELD);
        this.description.write(out);
        out.writeFieldEnd();
      }

      if (this.explorerId != null) {
        out.writeFieldBegin(EXPLORER_ID_FIELD);
        out.writeString(this.explorerId);
        out.writeFieldEnd();
      }

      out.writeFieldStop();
      out.writeStructEnd();
    }
  }

  /**
   * Same field ids, types and handling as ServiceAddedArgs; only the struct name passed to
   * writeStructBegin differs, and the processor chooses between the two classes by method name.
   */
  public final static class ServiceRemovedArgs implements Serializable {
    public Device device;
    public Description description;
    public String explorerId;

    public ServiceRemovedArgs() {
    }

    public ServiceRemovedArgs(
            Device device,
            Description description,
            String explorerId) {

      this.device = device;
      this.description = description;
      this.explorerId = explorerId;
    }

    public void read(TProtocol in) throws TException {
      in.readStructBegin();

      while (true) {
        TField f = in.readFieldBegin();

        if (f.type == TType.STOP) {
          break;
        }

        switch (f.id) {
          case 1: {
            if (f.type == TType.STRUCT) {
              this.device = new Device();
              this.device.read(in);
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          case 2: {
            if (f.type == TType.STRUCT) {
              this.description = new Description();
              this.description.read(in);
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          case 3: {
            if (f.type == TType.STRING) {
              this.explorerId = in.readString();
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          default: {
            TProtocolUtil.skip(in, f.type);
            break;
          }
        }

        in.readFieldEnd();
      }

      in.readStructEnd();
    }

    public final static TField DEVICE_FIELD =
            new TField("device", TType.STRUCT, (short) 1);
    public final static TField DESCRIPTION_FIELD =
            new TField("descriprion", TType.STRUCT, (short) 2);
    public final static TField EXPLORER_ID_FIELD =
            new TField("explorerId", TType.STRING, (short) 3);

    public void write(TProtocol out) throws TException {
      out.writeStructBegin(new TStruct("serviceRemoved_args"));

      if (this.device != null) {
        out.writeFieldBegin(DEVICE_FIELD);
        this.device.write(out);
        out.writeFieldEnd();
      }

      if (this.description != null) {
        out.writeFieldBegin(DESCRIPTION_FIELD);
        this.description.write(out);
        out.writeFieldEnd();
      }

      if (this.explorerId != null) {
        out.writeFieldBegin(EXPLORER_ID_FIELD);
        out.writeString(this.explorerId);
        out.writeFieldEnd();
      }

      out.writeFieldStop();
      out.writeStructEnd();
    }
  }

  /**
   * Carries only explorerId, sent as field 1 with string type.
   */
  public final static class SearchCompleteArgs implements Serializable {
    public String explorerId;

    public SearchCompleteArgs() {
    }

    public SearchCompleteArgs(
            String explorerId) {

      this.explorerId = explorerId;
    }

    public void read(TProtocol in) throws TException {
      in.readStructBegin();

      while (true) {
        TField f = in.readFieldBegin();

        if (f.type == TType.STOP) {
          break;
        }

        switch (f.id) {
          case 1: {
            if (f.type == TType.STRING) {
              this.explorerId = in.readString();
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          default: {
            TProtocolUtil.skip(in, f.type);
            break;
          }
        }

        in.readFieldEnd();
      }

      in.readStructEnd();
    }

    public final static TField EXPLORER_ID_FIELD =
            new TField("explorerId", TType.STRING, (short) 1);

    public void write(TProtocol out) throws TException {
      out.writeStructBegin(new TStruct("searchComplete_args"));

      if (this.explorerId != null) {
        out.writeFieldBegin(EXPLORER_ID_FIELD);
        out.writeString(this.explorerId);
        out.writeFieldEnd();
      }

      out.writeFieldStop();
      out.writeStructEnd();
    }
  }

  /**
   * Same single-field layout as SearchCompleteArgs; the processor tells the two apart by method
   * name, not by content.
   */
  public final static class DiscoveryCompleteArgs implements Serializable {
    public String explorerId;

    public DiscoveryCompleteArgs() {
    }

    public DiscoveryCompleteArgs(
            String explorerId) {

      this.explorerId = explorerId;
    }

    public void read(TProtocol in) throws TException {
      in.readStructBegin();

      while (true) {
        TField f = in.readFieldBegin();

        if (f.type == TType.STOP) {
          break;
        }

        switch (f.id) {
          case 1: {
            if (f.type == TType.STRING) {
              this.explorerId = in.readString();
            } else {
              TProtocolUtil.skip(in, f.type);
            }
            break;
          }

          default: {
            TProtocolUtil.skip(in, f.type);
            break;
          }
        }

        in.readFieldEnd();
      }

      in.readStructEnd();
    }

    public final static TField EXPLORER_ID_FIELD =
            new TField("explorerId", TType.STRING, (short) 1);

    public void write(TProtocol out) throws TException {
      out.writeStructBegin(new TStruct("discoveryComplete_args"));

      if (this.explorerId != null) {
        out.writeFieldBegin(EXPLORER_ID_FIELD);
        out.writeString(this.explorerId);
        out.writeFieldEnd();
      }

      out.writeFieldStop();
      out.writeStructEnd();
    }
  }

  /**
   * Empty reply body for discoveryComplete. read skips whatever fields arrive until STOP, and
   * write emits a struct holding only the stop marker.
   */
  public final static class DiscoveryCompleteResult implements Serializable {
    public DiscoveryCompleteResult() {
    }


    public void read(TProtocol in) throws TException {
      in.readStructBegin();

      while (true) {
        TField f = in.readFieldBegin();

        if (f.type == TType.STOP) {
          break;
        }

        // Only a default branch exists because this struct has no field ids of its own.
        switch (f.id) {
          default: {
            TProtocolUtil.skip(in, f.type);
            break;
          }
        }

        in.readFieldEnd();
      }

      in.readStructEnd();
    }

    public void write(TProtocol out) throws TException {
      out.writeStructBegin(new TStruct("discoveryComplete_result"));


      out.writeFieldStop();
      out.writeStructEnd();
    }
  }

  /**
   * Implemented by CallbackClient, which forwards each call over the wire, and by whatever handler
   * CallbackProcessor is given. Of the four methods, only discoveryComplete declares no
   * TException.
   */
  public interface CallbackListener {

    ///////////////////////////////////////////////////////////////////
    // CallbackListener methods
    public void serviceAdded(Device device, Description description, String explorerId) throws TException;
    public void serviceRemoved(Device device, Description description, String explorerId) throws TException;
    public void searchComplete(String explorerId) throws TException;
    public void discoveryComplete(String explorerId);
  }

  public static class CallbackProcessor implements TProcessor {
    /**
     * Receives every decoded call; dispatch reads it each time, so replacing it affects later
     * messages.
     */
    public CallbackListener listener;

    public CallbackProcessor(CallbackListener listener) {
      this.listener = listener;
    }

    @Override
    public boolean process(TProtocol in, TProtocol out) throws TException {
      return dispatch(in, out, null);
    }

    public boolean dispatch(TProtocol in, TProtocol out, TMessage msg)
            throws TException {
      // The header is read here only when the caller has not already read it. seq is saved so that
      // replies echo the caller's sequence id.
      if (msg == null) msg = in.readMessageBegin();
      int seq = msg.seqid;
      try {
        // The first three calls write no reply, which matches CallbackClient, since it does not
        // wait for one. readMessageEnd runs before the listener, so the request is fully consumed
        // even if the listener then throws.
        if (msg.name.equals("serviceAdded")) {
          ServiceAddedArgs args = new ServiceAddedArgs();
          args.read(in);
          in.readMessageEnd();

          listener.serviceAdded(
                  args.device,
                  args.description,
                  args.explorerId);

        } else if (msg.name.equals("serviceRemoved")) {
          ServiceRemovedArgs args = new ServiceRemovedArgs();
          args.read(in);
          in.readMessageEnd();

          listener.serviceRemoved(
                  args.device,
                  args.description,
                  args.explorerId);

        } else if (msg.name.equals("searchComplete")) {
          SearchCompleteArgs args = new SearchCompleteArgs();
          args.read(in);
          in.readMessageEnd();

          listener.searchComplete(
                  args.explorerId);

        } else if (msg.name.equals("discoveryComplete")) {
          DiscoveryCompleteArgs args = new DiscoveryCompleteArgs();
          args.read(in);
          in.readMessageEnd();

          // The reply is written only after the listener returns. If the listener throws a runtime
          // exception, no reply goes out and the exception leaves dispatch.
          DiscoveryCompleteResult result = new DiscoveryCompleteResult();
          listener.discoveryComplete(
                  args.explorerId);

          out.writeMessageBegin(new TMessage("discoveryComplete", TMessageType.REPLY, seq));
          result.write(out);
          out.writeMessageEnd();
          out.getTransport().flush();

        } else {
          // For an unknown method, the arguments are skipped without decoding so the stream lines
          // up with the next message. An exception message naming the method is then sent under
          // the caller's sequence id, and dispatch still returns true.
          TProtocolUtil.skip(in, (byte) 12);
          in.readMessageEnd();

          TApplicationException e = new TApplicationException(
                  1,
                  "Invalid method name: '" + msg.name + "'");

          out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
          e.write(out);
          out.writeMessageEnd();
          out.getTransport().flush();
        }

      } catch (TProtocolException e) {
        // Ends the failed message before the exception reply is written. Only TProtocolException is caught, so
        // listener exceptions propagate with no reply sent.
        in.readMessageEnd();

        TApplicationException f = new TApplicationException(
                7,
                e.getMessage());

        out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, seq));
        f.write(out);
        out.writeMessageEnd();
        out.getTransport().flush();
        // false marks a decoding failure even though an exception reply was already flushed.
        return false;
      }

      return true;
    }
  }

  /**
   * Client side of the callback service. Because it also implements CallbackListener, it can be
   * handed to code that expects a local listener. All calls on one instance share sequence and the
   * two protocols.
   */
  public static class CallbackClient implements TServiceClient, CallbackListener {
    /**
     * Both factory forms build a client; the single-protocol form uses the same protocol for input
     * and output.
     */
    public static class CallbackFactory implements TServiceClientFactory {
        @Override
        public CallbackClient getClient(TProtocol input, TProtocol output) {
            return new CallbackClient(input, output);
        }

      @Override
      public CallbackClient getClient(TProtocol conn) {
        return new CallbackClient(conn, conn);
      }
    }

    public TProtocol input;
    public TProtocol output;

    public TProtocol getInputProtocol() {
        return input;
    }

    public TProtocol getOutputProtocol() {
        return output;
    }

    /**
     * Last sequence id sent. It is incremented before each call, so the first call carries 1, the
     * second 2, and so on. discoveryComplete compares the reply id against it.
     */
    public int sequence = 0;

    public CallbackClient(TProtocol in, TProtocol out) {
      this.input = in;
      this.output = out;
    }

    ///////////////////////////////////////////////////////////////////
    // CallbackListener methods
    @Override
    public void serviceAdded(Device device, Description description, String explorerId) throws TException {
      // One-way send: the message is flushed and the method returns without reading input, since
      // the processor writes no reply for this call.
      output.writeMessageBegin(new TMessage("serviceAdded", TMessageType.CALL, ++sequence));
      ServiceAddedArgs args = new ServiceAddedArgs(
              device,
              description,
              explorerId);
      args.write(output);
      output.writeMessageEnd();
      output.getTransport().flush();

      return;
    }

    @Override
    public void serviceRemoved(Device device, Description description, String explorerId) throws TException {
      // One-way like serviceAdded; only the method name and the args struct class differ.
      output.writeMessageBegin(new TMessage("serviceRemoved", TMessageType.CALL, ++sequence));
      ServiceRemovedArgs args = new ServiceRemovedArgs(
              device,
              description,
              explorerId);
      args.write(output);
      output.writeMessageEnd();
      output.getTransport().flush();

      return;
    }

    @Override
    public void searchComplete(String explorerId) throws TException {
      // One-way send carrying only explorerId.
      output.writeMessageBegin(new TMessage("searchComplete", TMessageType.CALL, ++sequence));
      SearchCompleteArgs args = new SearchCompleteArgs(
              explorerId);
      args.write(output);
      output.writeMessageEnd();
      output.getTransport().flush();

      return;
    }

    @Override
    public void discoveryComplete(String explorerId) {
      try {
        output.writeMessageBegin(new TMessage("discoveryComplete", TMessageType.CALL, ++sequence));
        DiscoveryCompleteArgs args = new DiscoveryCompleteArgs(
                explorerId);
        args.write(output);
        output.writeMessageEnd();
        output.getTransport().flush();
        // Blocks until the reply header arrives on input. discoveryComplete is the only client
        // method that reads.
        TMessage msg = input.readMessageBegin();

        // An EXCEPTION reply is decoded, and its message end is consumed so the input stays
        // aligned, before it is thrown as a TApplicationException.
        if (msg.type == TMessageType.EXCEPTION) {
          TApplicationException e = TApplicationException.read(input);
          input.readMessageEnd();
          throw e;
        }

        // Example: if the reply arrives with seqid 4 while sequence is 5, the call fails with an
        // out-of-sequence error before the body is read.
        if (msg.seqid != sequence) {
          throw new TApplicationException(
                  4,
                  "discoveryComplete failed: out of sequence response");
        }

        // The result struct has no fields, so reading it only consumes the reply body up to STOP.
        DiscoveryCompleteResult result = new DiscoveryCompleteResult();
        result.read(input);
        input.readMessageEnd();

        return;
      } catch (Throwable t) {
        // discoveryComplete declares no checked exceptions, yet any failure, including TException,
        // still reaches the caller through rethrow.
        rethrow(t);
      }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends java.lang.Throwable> void rethrow(Throwable x)
            throws T {
      // T is erased at runtime, so the cast has no effect and x itself is thrown unchanged.
      throw (T) x;
    }
  }
}
