package app.discovery2;

import java.io.Serializable;

/**
 * Grouping class for common Discovery request and response structures.
 */
public abstract class DiscoveryMessages {

  //////////////////////////////////////////////////////////////////////////////
  // DeviceCallback messages

  public final static class ServiceAddedArgs implements Serializable {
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
     * Fields are matched by id and wire type. A field whose id is unknown or whose type does not
     * match is skipped rather than rejected, so a sender with a newer or older layout can still be
     * decoded. Fields that are absent stay null.
     */
    public void read(p6.i_2 in) throws o6.h_2 {
      in.t();

      while (true) {
        p6.d_2 f = in.f();

        // Type 0 is the stop marker that ends the struct.
        if (f.b == 0) {
          break;
        }

        switch (f.c) {
          case 1: {
            if (f.b == 12) {
              this.device = new Device();
              this.device.read(in);
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          case 2: {
            if (f.b == 12) {
              this.description = new Description();
              this.description.read(in);
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          case 3: {
            if (f.b == 11) {
              this.explorerId = in.s();
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          default: {
            p6.l_2.a(in, f.b);
            break;
          }
        }

        in.g();
      }

      in.u();
    }

    public final static p6.d_2 DEVICE_FIELD =
            new p6.d_2("device", (byte) 12, (short) 1);
    /**
     * The wire name is spelled as written here. Decoding matches by id, so the name does not
     * affect reading.
     */
    public final static p6.d_2 DESCRIPTION_FIELD =
            new p6.d_2("descriprion", (byte) 12, (short) 2);
    public final static p6.d_2 EXPLORER_ID_FIELD =
            new p6.d_2("explorerId", (byte) 11, (short) 3);

    /**
     * Null fields are left out of the output, so a null value and an absent field look the same to
     * the reader.
     */
    public void write(p6.i_2 out) throws o6.h_2 {
      out.K(new p6.n_2("serviceAdded_args"));

      if (this.device != null) {
        out.x(DEVICE_FIELD);
        this.device.write(out);
        out.y();
      }

      if (this.description != null) {
        out.x(DESCRIPTION_FIELD);
        this.description.write(out);
        out.y();
      }

      if (this.explorerId != null) {
        out.x(EXPLORER_ID_FIELD);
        out.J(this.explorerId);
        out.y();
      }

      out.z();
      out.L();
    }
  }

  /**
   * Same wire layout and field ids as ServiceAddedArgs; only the struct name differs.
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

    public void read(p6.i_2 in) throws o6.h_2 {
      in.t();

      while (true) {
        p6.d_2 f = in.f();

        if (f.b == 0) {
          break;
        }

        switch (f.c) {
          case 1: {
            if (f.b == 12) {
              this.device = new Device();
              this.device.read(in);
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          case 2: {
            if (f.b == 12) {
              this.description = new Description();
              this.description.read(in);
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          case 3: {
            if (f.b == 11) {
              this.explorerId = in.s();
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          default: {
            p6.l_2.a(in, f.b);
            break;
          }
        }

        in.g();
      }

      in.u();
    }

    public final static p6.d_2 DEVICE_FIELD =
            new p6.d_2("device", (byte) 12, (short) 1);
    public final static p6.d_2 DESCRIPTION_FIELD =
            new p6.d_2("descriprion", (byte) 12, (short) 2);
    public final static p6.d_2 EXPLORER_ID_FIELD =
            new p6.d_2("explorerId", (byte) 11, (short) 3);

    public void write(p6.i_2 out) throws o6.h_2 {
      out.K(new p6.n_2("serviceRemoved_args"));

      if (this.device != null) {
        out.x(DEVICE_FIELD);
        this.device.write(out);
        out.y();
      }

      if (this.description != null) {
        out.x(DESCRIPTION_FIELD);
        this.description.write(out);
        out.y();
      }

      if (this.explorerId != null) {
        out.x(EXPLORER_ID_FIELD);
        out.J(this.explorerId);
        out.y();
      }

      out.z();
      out.L();
    }
  }

  public final static class SearchCompleteArgs implements Serializable {
    public String explorerId;

    public SearchCompleteArgs() {
    }

    public SearchCompleteArgs(
            String explorerId) {

      this.explorerId = explorerId;
    }

    public void read(p6.i_2 in) throws o6.h_2 {
      in.t();

      while (true) {
        p6.d_2 f = in.f();

        if (f.b == 0) {
          break;
        }

        switch (f.c) {
          case 1: {
            if (f.b == 11) {
              this.explorerId = in.s();
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          default: {
            p6.l_2.a(in, f.b);
            break;
          }
        }

        in.g();
      }

      in.u();
    }

    public final static p6.d_2 EXPLORER_ID_FIELD =
            new p6.d_2("explorerId", (byte) 11, (short) 1);

    public void write(p6.i_2 out) throws o6.h_2 {
      out.K(new p6.n_2("searchComplete_args"));

      if (this.explorerId != null) {
        out.x(EXPLORER_ID_FIELD);
        out.J(this.explorerId);
        out.y();
      }

      out.z();
      out.L();
    }
  }

  public final static class DiscoveryCompleteArgs implements Serializable {
    public String explorerId;

    public DiscoveryCompleteArgs() {
    }

    public DiscoveryCompleteArgs(
            String explorerId) {

      this.explorerId = explorerId;
    }

    public void read(p6.i_2 in) throws o6.h_2 {
      in.t();

      while (true) {
        p6.d_2 f = in.f();

        if (f.b == 0) {
          break;
        }

        switch (f.c) {
          case 1: {
            if (f.b == 11) {
              this.explorerId = in.s();
            } else {
              p6.l_2.a(in, f.b);
            }
            break;
          }

          default: {
            p6.l_2.a(in, f.b);
            break;
          }
        }

        in.g();
      }

      in.u();
    }

    public final static p6.d_2 EXPLORER_ID_FIELD =
            new p6.d_2("explorerId", (byte) 11, (short) 1);

    public void write(p6.i_2 out) throws o6.h_2 {
      out.K(new p6.n_2("discoveryComplete_args"));

      if (this.explorerId != null) {
        out.x(EXPLORER_ID_FIELD);
        out.J(this.explorerId);
        out.y();
      }

      out.z();
      out.L();
    }
  }

  /**
   * Empty result. read skips any fields it receives, and write emits only the stop marker.
   */
  public final static class DiscoveryCompleteResult implements Serializable {
    public DiscoveryCompleteResult() {
    }


    public void read(p6.i_2 in) throws o6.h_2 {
      in.t();

      while (true) {
        p6.d_2 f = in.f();

        if (f.b == 0) {
          break;
        }

        switch (f.c) {
          default: {
            p6.l_2.a(in, f.b);
            break;
          }
        }

        in.g();
      }

      in.u();
    }

    public void write(p6.i_2 out) throws r6.f_2 {
      out.K(new p6.n_2("discoveryComplete_result"));


      out.z();
      out.L();
    }
  }

  public interface CallbackListener {

    ///////////////////////////////////////////////////////////////////
    // CallbackListener methods
    public void serviceAdded(Device device, Description description, String explorerId) throws o6.h_2;
    public void serviceRemoved(Device device, Description description, String explorerId) throws o6.h_2;
    public void searchComplete(String explorerId) throws o6.h_2;
    /**
     * This is the only listener method that waits for a reply from the other side; the other three
     * are sent one way.
     */
    public void discoveryComplete(String explorerId);
  }

  /**
   * Client-side counterpart of the service processor that forwards incoming callback messages to a
   * listener.
   */
  public static class CallbackProcessor implements o6.i_2 {
    public CallbackListener listener;

    public CallbackProcessor(CallbackListener listener) {
      this.listener = listener;
    }

    @Override
    public boolean a(p6.i_2 in, p6.i_2 out) throws o6.h_2 {
      return dispatch(in, out, null);
    }

    public boolean dispatch(p6.i_2 in, p6.i_2 out, p6.h_2 msg)
            throws o6.h_2 {
      if (msg == null) msg = in.o();
      int seq = msg.c;
      try {
        // serviceAdded, serviceRemoved and searchComplete are one-way calls: no reply is written
        // for them. A reply written here would be a message the sender never reads.
        if (msg.a.equals("serviceAdded")) {
          ServiceAddedArgs args = new ServiceAddedArgs();
          args.read(in);
          in.p();

          listener.serviceAdded(
                  args.device,
                  args.description,
                  args.explorerId);

        } else if (msg.a.equals("serviceRemoved")) {
          ServiceRemovedArgs args = new ServiceRemovedArgs();
          args.read(in);
          in.p();

          listener.serviceRemoved(
                  args.device,
                  args.description,
                  args.explorerId);

        } else if (msg.a.equals("searchComplete")) {
          SearchCompleteArgs args = new SearchCompleteArgs();
          args.read(in);
          in.p();

          listener.searchComplete(
                  args.explorerId);

        } else if (msg.a.equals("discoveryComplete")) {
          DiscoveryCompleteArgs args = new DiscoveryCompleteArgs();
          args.read(in);
          in.p();

          DiscoveryCompleteResult result = new DiscoveryCompleteResult();
          listener.discoveryComplete(
                  args.explorerId);

          // discoveryComplete is the only callback answered, because
          // CallbackClient.discoveryComplete blocks waiting for this reply.
          out.H(new p6.h_2("discoveryComplete", (byte) 2, seq));
          result.write(out);
          out.I();
          out.a().c();

        } else {
          p6.l_2.a(in, (byte) 12);
          in.p();

          o6.c_2 e = new o6.c_2(
                  1,
                  "Invalid method name: '" + msg.a + "'");

          out.H(new p6.h_2(msg.a, (byte) 3, msg.c));
          e.b(out);
          out.I();
          out.a().c();
        }

      } catch (p6.j_2 e) {
        // Ends the failed message before the exception reply is written. Only p6.j_2 is caught, so
        // listener exceptions propagate with no reply sent.
        in.p();

        o6.c_2 f = new o6.c_2(
                7,
                e.getMessage());

        out.H(new p6.h_2(msg.a, (byte) 3, seq));
        f.b(out);
        out.I();
        out.a().c();
        return false;
      }

      return true;
    }
  }

  /**
   * Sends callbacks over one connection. The sequence counter is not synchronized, so concurrent
   * calls on one instance can interleave their messages.
   */
  public static class CallbackClient implements o6.k_2, CallbackListener {
    public static class CallbackFactory implements o6.l_2 {
      @Override
      public CallbackClient a(p6.i_2 conn) {
        // The same connection object is used for both reading and writing.
        return new CallbackClient(conn, conn);
      }
    }

    public p6.i_2 input;
    public p6.i_2 output;

    /**
     * Pre-incremented before each send, so the first message goes out as 1.
     */
    public int sequence = 0;

    public CallbackClient(p6.i_2 in, p6.i_2 out) {
      this.input = in;
      this.output = out;
    }

    ///////////////////////////////////////////////////////////////////
    // CallbackListener methods
    @Override
    public void serviceAdded(Device device, Description description, String explorerId) throws o6.h_2 {
      // Type 1 marks a call. The method returns once the message is flushed, with no reply
      // awaited.
      output.H(new p6.h_2("serviceAdded", (byte) 1, ++sequence));
      ServiceAddedArgs args = new ServiceAddedArgs(
              device,
              description,
              explorerId);
      args.write(output);
      output.I();
      output.a().c();

      return;
    }

    @Override
    public void serviceRemoved(Device device, Description description, String explorerId) throws o6.h_2 {
      output.H(new p6.h_2("serviceRemoved", (byte) 1, ++sequence));
      ServiceRemovedArgs args = new ServiceRemovedArgs(
              device,
              description,
              explorerId);
      args.write(output);
      output.I();
      output.a().c();

      return;
    }

    @Override
    public void searchComplete(String explorerId) throws o6.h_2 {
      output.H(new p6.h_2("searchComplete", (byte) 1, ++sequence));
      SearchCompleteArgs args = new SearchCompleteArgs(
              explorerId);
      args.write(output);
      output.I();
      output.a().c();

      return;
    }

    @Override
    public void discoveryComplete(String explorerId) {
      try {
        output.H(new p6.h_2("discoveryComplete", (byte) 1, ++sequence));
        DiscoveryCompleteArgs args = new DiscoveryCompleteArgs(
                explorerId);
        args.write(output);
        output.I();
        output.a().c();
        // Blocks until the peer's reply arrives.
        p6.h_2 msg = input.o();

        // Type 3 is an exception reply: it is decoded, its message is ended, and it is thrown to
        // the caller.
        if (msg.b == 3) {
          o6.c_2 e = o6.c_2.a(input);
          input.p();
          throw e;
        }

        // A reply whose sequence number differs from the one just sent is rejected with code 4.
        if (msg.c != sequence) {
          throw new o6.c_2(
                  4,
                  "discoveryComplete failed: out of sequence response");
        }

        DiscoveryCompleteResult result = new DiscoveryCompleteResult();
        result.read(input);
        input.p();

        return;
      } catch (Throwable t) {
        // discoveryComplete declares no checked exceptions, yet any failure, including o6.h_2,
        // still reaches the caller through rethrow.
        rethrow(t);
      }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends java.lang.Throwable> void rethrow(Throwable x)
            throws T {
      // The cast is unchecked, so the original exception is thrown unchanged even though its
      // checked type is not declared.
      throw (T) x;
    }
  }
}
