package app.discovery2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all") public abstract class ServicesUpdateListener {

  /**
   * The result field id is 0, the id of the return value. isSetFlags[0] tells a real false apart
   * from a reply that carried no result at all.
   */
  public static final class RefreshCompleteResult implements Serializable {
    public static final p6.d_2 SUCCESS_FIELD = new p6.d_2("success", (byte) 2, (short)0);

    public boolean success;
    public boolean[] isSetFlags = new boolean[1];

    public static boolean[] getIsSetFlags(RefreshCompleteResult result) {
      return result.isSetFlags;
    }

    public void read(p6.i_2 connection) throws o6.h_2 {
      connection.t();
      while (true)
      {
        p6.d_2 field = connection.f();
        if (field.b == 0) { // stop
          connection.u();
          return;
        }
        // Any field other than id 0, or id 0 with a non-boolean type, is skipped.
        if (field.c != 0) {
          p6.l_2.a(connection, field.b);
        } else if (field.b == 2) {
          this.success = connection.c();
          this.isSetFlags[0] = true;
        } else {
          p6.l_2.a(connection, field.b);
        }
        connection.g();
      }
    }
  }

  public static final class RefreshCompleteArgs implements Serializable {
    public static final p6.d_2 FILTER_FIELD = new p6.d_2("filter", (byte) 13, (short)1);

    public Map filter;

    public RefreshCompleteArgs(Map filter) {
      this.filter = filter;
    }

    public void write(p6.i_2 connection) throws o6.h_2 {
      connection.K(new p6.n_2("refreshComplete_args"));
      if (this.filter != null) {
        connection.x(FILTER_FIELD);
        // The header declares String keys and values, so every entry in filter must be a String
        // pair or the casts below fail. The entry count written comes from size(), which must
        // match the number of pairs written.
        connection.F(new p6.g_2((byte) 11, (byte) 11, this.filter.size()));
        for (Map.Entry entry : (Set<Map.Entry>) this.filter.entrySet())
        {
          connection.J((String) entry.getKey());
          connection.J((String) entry.getValue());
        }
        connection.G();
        connection.y();
      }
      connection.z();
      connection.L();
    }
  }

  public static final class ServicesUpdateResult implements Serializable {
    public static final p6.d_2 SUCCESS_FIELD = new p6.d_2("success", (byte) 2, (short)0);

    public boolean success;
    public boolean[] isSetFlags = new boolean[1];

    public static boolean[] getIsSetFlags(ServicesUpdateResult result) {
      return result.isSetFlags;
    }

    public void read(p6.i_2 connection) throws o6.h_2 {
      connection.t();
      while (true)
      {
        p6.d_2 field = connection.f();
        if (field.b == 0) { // stop
          connection.u();
          return;
        }
        if (field.c != 0) {
          p6.l_2.a(connection, field.b);
        } else if (field.b == 2) {
          this.success = connection.c();
          this.isSetFlags[0] = true;
        } else {
          p6.l_2.a(connection, field.b);
        }
        connection.g();
      }
    }
  }

  public static final class ServicesUpdateArgs implements Serializable {
    public static final p6.d_2 FILTER_FIELD = new p6.d_2("filter", (byte) 13, (short)1);
    public static final p6.d_2 SERVICE_ENDPOINT_LIST_FIELD = new p6.d_2("serviceEndpointList", (byte) 15, (short)2);

    public Map filter;
    public List serviceEndpointList;

    public ServicesUpdateArgs(Map filter, List serviceEndpointList) {
      this.filter = filter;
      this.serviceEndpointList = serviceEndpointList;
    }

    public void write(p6.i_2 connection) throws o6.h_2 {
      connection.K(new p6.n_2("servicesUpdate_args"));
      if (this.filter != null) {
        connection.x(FILTER_FIELD);
        connection.F(new p6.g_2((byte) 11, (byte) 11, this.filter.size()));
        for (Map.Entry entry : (Set<Map.Entry>) this.filter.entrySet())
        {
          connection.J((String) entry.getKey());
          connection.J((String) entry.getValue());
        }
        connection.G();
        connection.y();
      }
      if (this.serviceEndpointList != null) {
        connection.x(SERVICE_ENDPOINT_LIST_FIELD);
        // Each element must be a ServiceEndpoint, and it writes its own struct through a().
        connection.D(new p6.f_2((byte) 12, this.serviceEndpointList.size()));
        for (ServiceEndpoint endpoint : (List<ServiceEndpoint>) this.serviceEndpointList)
        {
          endpoint.a(connection);
        }
        connection.E();
        connection.y();
      }
      connection.z();
      connection.L();
    }
  }

  public static class Client implements o6.k_2, Iface {
    public int seqId;
    public p6.i_2 inputProtocol;
    public p6.i_2 outputProtocol;

    public Client(p6.i_2 inputProtocol, p6.i_2 outputProtocol) {
      this.inputProtocol = inputProtocol;
      this.outputProtocol = outputProtocol;
    }

    @Override
    public boolean refreshComplete(Map filter) {
      try {
        // seqId is incremented before sending, and the reply must carry the same value. This
        // Client is not safe to share across concurrent calls, because seqId and the protocols are
        // unsynchronized.
        outputProtocol.H(new p6.h_2("refreshComplete", (byte) 1, ++seqId));
        new RefreshCompleteArgs(filter).write(outputProtocol);
        outputProtocol.I();
        // Flushes the transport so the request leaves before the blocking read of the reply.
        outputProtocol.a().c();
        p6.h_2 message = inputProtocol.o();
        // Message type 3 is an exception reply. It is decoded and thrown after the message is
        // closed, so the input stays aligned for the next call.
        if (message.b == 3) { // exception reply
          o6.c_2 exception = o6.c_2.a(inputProtocol);
          inputProtocol.p();
          throw exception;
        }
        if (message.c != seqId) {
          throw new o6.c_2(4, "refreshComplete failed: out of sequence response");
        }
        RefreshCompleteResult result = new RefreshCompleteResult();
        result.read(inputProtocol);
        inputProtocol.p();
        // A reply that lacks the success field is reported as an unknown result, never as a false.
        if (!RefreshCompleteResult.getIsSetFlags(result)[0]) {
          throw new o6.c_2(5, "refreshComplete failed: unknown result");
        }
        return result.success;
      } catch (Throwable thrown) {
        // Checked exceptions pass out unchanged even though Iface declares none, so callers may
        // receive o6.c_2 or transport exceptions.
        throw sneakyThrow(thrown);
      }
    }

    @Override
    public boolean servicesUpdate(Map filter, List serviceEndpointList) {
      try {
        outputProtocol.H(new p6.h_2("servicesUpdate", (byte) 1, ++seqId));
        new ServicesUpdateArgs(filter, serviceEndpointList).write(outputProtocol);
        outputProtocol.I();
        outputProtocol.a().c();
        p6.h_2 message = inputProtocol.o();
        if (message.b == 3) { // exception reply
          o6.c_2 exception = o6.c_2.a(inputProtocol);
          inputProtocol.p();
          throw exception;
        }
        if (message.c != seqId) {
          throw new o6.c_2(4, "servicesUpdate failed: out of sequence response");
        }
        ServicesUpdateResult result = new ServicesUpdateResult();
        result.read(inputProtocol);
        inputProtocol.p();
        if (!ServicesUpdateResult.getIsSetFlags(result)[0]) {
          throw new o6.c_2(5, "servicesUpdate failed: unknown result");
        }
        return result.success;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }

    // rethrows checked exceptions that the interface does not declare
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    public static class Factory implements o6.l_2 {
      @Override
      public Client a(p6.i_2 protocol) {
        // The same protocol object serves for both input and output.
        return new Client(protocol, protocol);
      }
    }
  }

  public interface Iface {
    boolean refreshComplete(Map filter);

    boolean servicesUpdate(Map filter, List serviceEndpointList);
  }
}
