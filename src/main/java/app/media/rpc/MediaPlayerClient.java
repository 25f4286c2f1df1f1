/*
 * Client-side stub for a remote media player: each MediaPlayer method sends one Thrift CALL
 * message over outputProtocol and blocks while reading the matching reply from inputProtocol.
 * Every method follows the same steps. It bumps the shared seqid, then writes the message header,
 * the method's Args struct and the end marker, and flushes the transport. It then reads the reply
 * header, turns an EXCEPTION reply into a thrown TApplicationException, checks the seqid, and
 * decodes the method's Result struct. Value-returning methods give back success, a declared player
 * error is thrown as MediaPlayerException, and every throwable leaves through rethrow without
 * wrapping.
 */
package app.media.rpc;

import app.discovery2.DeviceCallback;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;

public class MediaPlayerClient implements TServiceClient, MediaPlayer {

    /**
     * Protocol that replies are read from. When the client is built through the one-argument
     * factory method, this is the same object as outputProtocol.
     */
    public TProtocol inputProtocol;
    public TProtocol outputProtocol;

    public TProtocol getInputProtocol() {
        return inputProtocol;
    }

    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }

    /**
     * Each call flushes outputProtocol's transport and then reads from inputProtocol at once, so
     * both must be bound to a connected transport before the first call.
     */
    public MediaPlayerClient(TProtocol input, TProtocol output) {
        inputProtocol = input;
        outputProtocol = output;
    }

    /**
     * Sequence id of the most recent request, shared by all methods. It starts at 0, so the first
     * call sends 1. Calls on one client must not overlap: a second call would bump seqid before
     * the first reads its reply, and the first would then fail with BAD_SEQUENCE_ID. After
     * Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE; the reply check only compares for
     * equality, so it still holds.
     */
    public int seqid;

    /**
     * Returns the remote player status. PlayerStatus is an object, so a non-null success is enough
     * to show that field 0 arrived.
     */
    @Override
    public PlayerStatus getStatus() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("getStatus", TMessageType.CALL, seqid));
            GetStatusArgs args = new GetStatusArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            // The flush is needed because a buffered transport could otherwise hold the request
            // while readMessageBegin blocks waiting for the reply.
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            // A failure outside the declared exceptions comes back as an EXCEPTION message. Its
            // body and the message end are both consumed before throwing, so the stream stays
            // aligned for the next call.
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            // This check runs only after the EXCEPTION case. A reply for another request, for
            // example seqid 4 while this call sent 5, aborts the call without decoding its body.
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "getStatus" + " failed: out of sequence response");
            }
            GetStatusResult result = new GetStatusResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            // Order matters: success is tested before ue. If neither field was read, the call
            // fails with MISSING_RESULT instead of returning null.
            if (result.success != null) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getStatus" + " failed: unknown result");
        } catch (Throwable e) {
            // rethrow never returns. Writing throw here lets the compiler see that the method
            // ends, while TException and MediaPlayerException propagate unwrapped.
            throw rethrow(e);
        }
    }

    /**
     * Same round trip as getStatus, except that success is a primitive long, so the isset flag
     * decides instead of a null check. A reply of position 0 sets the flag and returns 0; a reply
     * with neither field ends in MISSING_RESULT.
     */
    @Override
    public long getPosition() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("getPosition", TMessageType.CALL, seqid));
            GetPositionArgs args = new GetPositionArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "getPosition" + " failed: out of sequence response");
            }
            GetPositionResult result = new GetPositionResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (GetPositionResult.getIssetFlags(result)[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPosition" + " failed: unknown result");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Same round trip as getStatus, decoding a MediaInfo. A null success together with a null ue
     * yields MISSING_RESULT.
     */
    @Override
    public MediaInfo getMediaInfo() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("getMediaInfo", TMessageType.CALL, seqid));
            GetMediaInfoArgs args = new GetMediaInfoArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "getMediaInfo" + " failed: out of sequence response");
            }
            GetMediaInfoResult result = new GetMediaInfoResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.success != null) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMediaInfo" + " failed: unknown result");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Void call: after PauseResult is decoded, only the declared error is checked. A reply with no
     * fields counts as success.
     */
    @Override
    public void pause() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("pause", TMessageType.CALL, seqid));
            PauseArgs args = new PauseArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "pause" + " failed: out of sequence response");
            }
            PauseResult result = new PauseResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Same as pause, using PlayArgs and PlayResult: a present ue is thrown, otherwise the call
     * returns normally.
     */
    @Override
    public void play() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("play", TMessageType.CALL, seqid));
            PlayArgs args = new PlayArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "play" + " failed: out of sequence response");
            }
            PlayResult result = new PlayResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Mirrors getPosition: the isset flag in GetDurationResult decides, so a duration of 0 is
     * returned as a real value rather than treated as missing.
     */
    @Override
    public long getDuration() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("getDuration", TMessageType.CALL, seqid));
            GetDurationArgs args = new GetDurationArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "getDuration" + " failed: out of sequence response");
            }
            GetDurationResult result = new GetDurationResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (GetDurationResult.getIssetFlags(result)[0]) {
                return result.success;
            }
            if (result.ue != null) {
                throw result.ue;
            }
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDuration" + " failed: unknown result");
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Sends the callback as field 1 of AddStatusCallbackArgs, so the callback must be able to
     * write itself onto the protocol. The result struct declares no exception. After the seqid
     * check, the reply body is drained and the call returns.
     */
    @Override
    public void addStatusCallback(DeviceCallback cb) {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("addStatusCallback", TMessageType.CALL, seqid));
            AddStatusCallbackArgs args = new AddStatusCallbackArgs(cb);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "addStatusCallback" + " failed: out of sequence response");
            }
            AddStatusCallbackResult result = new AddStatusCallbackResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            return;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Sends the mode as its I32 value and the target position as an I64; a null seekMode leaves
     * field 1 out of the request. Only ue is checked in the reply.
     */
    @Override
    public void seek(PlayerSeekMode seekMode, long positionMilliseconds) {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("seek", TMessageType.CALL, seqid));
            SeekArgs args = new SeekArgs(seekMode, positionMilliseconds);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "seek" + " failed: out of sequence response");
            }
            SeekResult result = new SeekResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Passes all five arguments to SetMediaSourceArgs in order. Null strings are left out of the
     * request, and both booleans are always written. A declared player error is thrown as
     * MediaPlayerException.
     */
    @Override
    public void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info) {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("setMediaSource", TMessageType.CALL, seqid));
            SetMediaSourceArgs args = new SetMediaSourceArgs(source, metadataJson, autoPlay, playInBg, info);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "setMediaSource" + " failed: out of sequence response");
            }
            SetMediaSourceResult result = new SetMediaSourceResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Counterpart of addStatusCallback with the same wire shape. Its result has no fields to
     * check, so any non-EXCEPTION reply with a matching seqid completes the call.
     */
    @Override
    public void removeStatusCallback(DeviceCallback cb) {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("removeStatusCallback", TMessageType.CALL, seqid));
            RemoveStatusCallbackArgs args = new RemoveStatusCallbackArgs(cb);
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID,     "removeStatusCallback" + " failed: out of sequence response");
            }
            RemoveStatusCallbackResult result = new RemoveStatusCallbackResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            return;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Same void pattern as pause, using StopArgs and StopResult: only ue is examined after the
     * seqid check.
     */
    @Override
    public void stop() {
        try {
            seqid++;
            outputProtocol.writeMessageBegin(new TMessage("stop", TMessageType.CALL, seqid));
            StopArgs args = new StopArgs();
            args.write(outputProtocol);
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();

            TMessage msg = inputProtocol.readMessageBegin();
            if (msg.type == TMessageType.EXCEPTION) {
                TApplicationException x = TApplicationException.read(inputProtocol);
                inputProtocol.readMessageEnd();
                throw x;
            }
            if (msg.seqid != seqid) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stop" + " failed: out of sequence response");
            }
            StopResult result = new StopResult();
            result.read(inputProtocol);
            inputProtocol.readMessageEnd();
            if (result.ue != null) {
                throw result.ue;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds clients for code written against TServiceClientFactory. Each call makes a new client
     * whose seqid starts at 0.
     */
    public static class Factory implements TServiceClientFactory<MediaPlayerClient> {
        @Override
        public MediaPlayerClient getClient(TProtocol input, TProtocol output) {
            return new MediaPlayerClient(input, output);
        }


        /**
         * One protocol serves both directions, so requests and replies share the same transport.
         */
        @Override
        public MediaPlayerClient getClient(TProtocol iprot) {
            return new MediaPlayerClient(iprot, iprot);
        }

    }

    // Rethrows any throwable unchanged, without wrapping checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so at runtime it does nothing and t is thrown
        // exactly as received.
        throw (T) t;
    }
}
