/*
 * Implements RemoteServices as a blocking Thrift client. Each method writes a CALL message
 * carrying its Args struct to output and flushes, then reads the reply from input and decodes the
 * matching Result struct. The shared seqId counter ties a reply to its request, so calls on one
 * instance must run one after another: a call started before the previous reply is read would
 * advance seqId and make the earlier call see a mismatch. EXCEPTION replies, sequence mismatches
 * and missing results all surface as TApplicationException, passed on through rethrow without
 * being declared.
 */
package app.discovery2;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

public class RemoteServicesClient implements TServiceClient, RemoteServices {

    /**
     * Incremented before each call, so the first request carries 1; the reply must echo the same
     * value or the call fails with BAD_SEQUENCE_ID.
     */
    public int seqId;

    /**
     * input receives replies and output sends requests; ClientFactory may pass one protocol for
     * both.
     */
    public TProtocol input;
    public TProtocol output;

    /**
     * Returns the protocol that replies are read from, as TServiceClient requires.
     */
    public TProtocol getInputProtocol() {
        return input;
    }

    public TProtocol getOutputProtocol() {
        return output;
    }

    /**
     * The first argument becomes the input protocol and the second the output protocol.
     */
    public RemoteServicesClient(TProtocol connection, TProtocol output) {
        this.input = connection;
        this.output = output;
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean returnUserinfo) {
        try {
            // RemoteServicesProcessor matches the name in this message to pick the handler method.
            TMessage msg = new TMessage("getCurrentUserInfo", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            // returnUserinfo is packed into GetCurrentUserInfoArgs, whose write puts it in the
            // request body after the message header.
            GetCurrentUserInfoArgs args = new GetCurrentUserInfoArgs(returnUserinfo);
            args.write(output);
            output.writeMessageEnd();
            // Flushing pushes the buffered request to the transport; without it, the read below
            // could block waiting for a reply to a request that was never sent.
            output.getTransport().flush();

            // Blocks until the header of the peer's reply arrives.
            TMessage inputMessage = input.readMessageBegin();
            // An EXCEPTION reply carries a TApplicationException instead of a result; it is
            // decoded and its message end consumed before it is thrown.
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            // A reply whose seqid differs from the request's, such as 4 arriving for request 5, is
            // rejected before its body is read.
            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCurrentUserInfo failed: out of sequence response");
            } else {
                // The result struct is read fully and the message end consumed before success is
                // inspected, so the input sits at the next message even when MISSING_RESULT is
                // thrown.
                GetCurrentUserInfoResult res = new GetCurrentUserInfoResult();
                res.read(input);
                input.readMessageEnd();
                // A null success means no field 0 was decoded, for instance when the server side
                // left the value null; this is reported as MISSING_RESULT instead of being
                // returned.
                if (res.success != null) {
                    return res.success;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCurrentUserInfo failed: unknown result");
            }
        } catch (Throwable t) {
            // TException and any other Throwable leave through rethrow unchanged, even though this
            // method declares no checked exceptions.
            throw rethrow(t);
        }
    }

    /**
     * Follows the same request and reply steps as getCurrentUserInfo, with a request that has no
     * arguments.
     */
    @Override
    public DeviceServices getDeviceServices() {
        try {
            TMessage msg = new TMessage("getDeviceServices", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            GetDeviceServicesArgs args = new GetDeviceServicesArgs();
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            // seqId was already advanced for this request, so the comparison is against this
            // request's own id.
            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServices failed: out of sequence response");
            } else {
                GetDeviceServicesResult res = new GetDeviceServicesResult();
                res.read(input);
                input.readMessageEnd();
                if (res.success != null) {
                    return res.success;
                }

                // As in getCurrentUserInfo, a reply without a success value is an error, not a
                // null return.
                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServices failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Takes a raw List where the interface has List<? extends Description>; the elements are
     * handed to RemoteServicesFoundArgs as given.
     */
    @Override
    public void remoteServicesFound(Device remoteDeviceInfo, List serviceDescriptions, String explorerId) {
        try {
            TMessage msg = new TMessage("remoteServicesFound", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            RemoteServicesFoundArgs args = new RemoteServicesFoundArgs(remoteDeviceInfo, serviceDescriptions, explorerId);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesFound failed: out of sequence response");
            } else {
                // The call has no return value; the result struct is read only to consume the
                // reply body, so the next call starts at the next message.
                RemoteServicesFoundResult res = new RemoteServicesFoundResult();
                res.read(input);
                input.readMessageEnd();
                // Returns without checking for any result, since the call produces none.
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Description getLocalService(String appId) {
        try {
            TMessage msg = new TMessage("getLocalService", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            GetLocalServiceArgs args = new GetLocalServiceArgs(appId);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            // Only the EXCEPTION type is singled out; a reply of any other type goes on to the
            // seqid check.
            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalService failed: out of sequence response");
            } else {
                GetLocalServiceResult res = new GetLocalServiceResult();
                res.read(input);
                input.readMessageEnd();
                if (res.success != null) {
                    return res.success;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalService failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void registerUserListener(DeviceCallback listener, boolean returnUserInfo) {
        try {
            TMessage msg = new TMessage("registerUserListener", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            // The reply is consumed, but nothing comes back to the caller, whatever returnUserInfo
            // holds.
            RegisterUserListenerArgs args = new RegisterUserListenerArgs(listener, returnUserInfo);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerUserListener failed: out of sequence response");
            } else {
                RegisterUserListenerResult res = new RegisterUserListenerResult();
                res.read(input);
                input.readMessageEnd();
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) {
        try {
            // The sid is the only argument sent; the success slot of the reply carries a
            // DeviceServices.
            TMessage msg = new TMessage("getDeviceServicesBySid", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            GetDeviceServicesBySidArgs args = new GetDeviceServicesBySidArgs(sid);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServicesBySid failed: out of sequence response");
            } else {
                GetDeviceServicesBySidResult res = new GetDeviceServicesBySidResult();
                res.read(input);
                input.readMessageEnd();
                if (res.success != null) {
                    return res.success;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServicesBySid failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void deregisterUserListener(DeviceCallback listener) {
        try {
            TMessage msg = new TMessage("deregisterUserListener", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            DeregisterUserListenerArgs args = new DeregisterUserListenerArgs(listener);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterUserListener failed: out of sequence response");
            } else {
                // DeregisterUserListenerResult skips every field, so any content in the reply body
                // is discarded.
                DeregisterUserListenerResult res = new DeregisterUserListenerResult();
                res.read(input);
                input.readMessageEnd();
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) {
        try {
            TMessage msg = new TMessage("exchangeDeviceServices", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            // A null deviceServices or explorerId is simply left out of the encoded args, and the
            // server reads it back as null.
            ExchangeDeviceServicesArgs args = new ExchangeDeviceServicesArgs(deviceServices, explorerId);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "exchangeDeviceServices failed: out of sequence response");
            } else {
                ExchangeDeviceServicesResult res = new ExchangeDeviceServicesResult();
                res.read(input);
                input.readMessageEnd();
                // Unlike the other value-returning calls, this result field is named
                // deviceServices, though it travels in the success slot, field 0.
                if (res.deviceServices != null) {
                    return res.deviceServices;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "exchangeDeviceServices failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Mirrors remoteServicesFound, using the lost-services args struct and an empty reply.
     */
    @Override
    public void remoteServicesLost(Device remoteDeviceInfo, List serviceDescriptions, String explorerId) {
        try {
            TMessage msg = new TMessage("remoteServicesLost", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            RemoteServicesLostArgs args = new RemoteServicesLostArgs(remoteDeviceInfo, serviceDescriptions, explorerId);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesLost failed: out of sequence response");
            } else {
                // RemoteServicesLostResult is read only to consume the reply body and its message
                // end.
                RemoteServicesLostResult res = new RemoteServicesLostResult();
                res.read(input);
                input.readMessageEnd();
                return;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DeviceCallback getDataExporterFor(String sid) {
        try {
            TMessage msg = new TMessage("getDataExporterFor", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            // The processor hands the decoded args' dataProvider field to the handler's sid
            // parameter.
            GetDataExporterForArgs args = new GetDataExporterForArgs(sid);
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDataExporterFor failed: out of sequence response");
            } else {
                GetDataExporterForResult res = new GetDataExporterForResult();
                res.read(input);
                input.readMessageEnd();
                if (res.success != null) {
                    return res.success;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDataExporterFor failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Device getFullDeviceInfo() {
        try {
            TMessage msg = new TMessage("getFullDeviceInfo", TMessageType.CALL, ++seqId);
            output.writeMessageBegin(msg);
            GetFullDeviceInfoArgs args = new GetFullDeviceInfoArgs();
            args.write(output);
            output.writeMessageEnd();
            output.getTransport().flush();

            TMessage inputMessage = input.readMessageBegin();
            if (inputMessage.type == TMessageType.EXCEPTION) {
                TApplicationException e = TApplicationException.read(input);
                input.readMessageEnd();
                throw e;
            }

            // The check happens before GetFullDeviceInfoResult is decoded, so the body of a reply
            // with the wrong seqid is left unread.
            if (inputMessage.seqid != seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFullDeviceInfo failed: out of sequence response");
            } else {
                GetFullDeviceInfoResult res = new GetFullDeviceInfoResult();
                res.read(input);
                input.readMessageEnd();
                // A reply with no device info is an error here, not a null return.
                if (res.success != null) {
                    return res.success;
                }

                throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFullDeviceInfo failed: unknown result");
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Builds clients for Thrift's client-factory interface: the two-argument form keeps input and
     * output separate, and the one-argument form uses the same protocol in both directions.
     */
    public static class ClientFactory implements TServiceClientFactory {
        @Override
        public RemoteServicesClient getClient(TProtocol input, TProtocol output) {
            return new RemoteServicesClient(input, output);
        }

        @Override
        public RemoteServicesClient getClient(TProtocol connection) {
            // Passing connection twice makes requests and replies share one protocol and its
            // transport.
            RemoteServicesClient obj = new RemoteServicesClient(connection, connection);
            return obj;
        }
    }

    // Rethrows any throwable without requiring it to be declared.
    static private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so no cast happens at run time and the original
        // throwable, checked or not, propagates; the RuntimeException return type only lets
        // callers write throw rethrow(t) so the compiler sees the path end.
        throw ((T) t);
    }
}
