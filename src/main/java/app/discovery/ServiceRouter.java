/*
 * Routes incoming connections from one server transport to locally registered services or
 * callbacks. serve blocks the calling thread: it listens, accepts clients in a loop and hands each
 * to a ConnectionHandler on its own named thread. The handler asks the registrar to validate and
 * resolve the target, opens it, and starts TransportBridge tasks on the shared executor to copy
 * bytes in each direction. The stopped flag is shared by serve, stop, resume and
 * setServerTransport. The transport must be set before serve, and stop, called from another
 * thread, sets the flag and closes the server transport so the loop can end.
 */
package app.discovery;

import org.apache.thrift.transport.TTransport;

import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;
import app.exception.ConnectionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import app.discovery2.Description;
import server.ServiceInfo;
import app.transport.WhisperLinkServerTransport;
import app.transport.WhisperLinkTransport;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.Log.LogHandler.LogSession;
import app.util.Log.LogHandler.MetricType;
import app.util.TaskExecutor;
import app.util.ThreadUtils;

public class ServiceRouter
{
    /**
     * Static, so one value is shared by every router; acquireService passes it to
     * registrar.startAndWait as the wait bound, here 30 seconds, which is 30000 ms.
     */
    public static long acceptTimeoutMillis = TimeUnit.SECONDS.toMillis(30);

    public final RegistrarService registrar;
    public final boolean secure;
    public final String channel;
    /**
     * Set by stop and cleared by resume; serve checks it before listening and after every accept,
     * and compareAndSet in stop makes the transport close only on the first call.
     */
    public final AtomicBoolean stopped = new AtomicBoolean();

    /**
     * The constructor extends this value, so a channel "inet" gives the prefix
     * "TThreadPoolServiceRouter: INET: ".
     */
    public String logPrefix = "TThreadPoolServiceRouter";
    public TaskExecutor executor;
    /**
     * Read only at the end of serve; when true, the executor is shut down once the accept loop
     * ends normally.
     */
    public boolean needsBackoff;
    public TServerTransport serverTransport;
    
    /**
     * Creates a ServiceRouter instance.
     * 
     * @param serverTransport
     *            the server transport.
     * @param registrar
     *            the registrar.
     * @param secure
     *            if the server transport is secure.
     * @param executor
     *            the executor running the transport bridges.
     * @param channel
     *            the channel on which the registrar will be using this router.
     */
    public ServiceRouter(TServerTransport serverTransport, RegistrarService registrar, boolean secure,
            TaskExecutor executor, String channel)
    {
        // A null channel is written as "null" instead of being upper-cased, which would throw.
        logPrefix = String.format("%s: %s: ", logPrefix, channel == null ? "null" : channel.toUpperCase());
        this.secure = secure;
        this.needsBackoff = false;
        this.executor = executor;
        this.registrar = registrar;
        this.serverTransport = serverTransport;
        this.channel = channel;
    }

    /**
     * Returns null for a null transport and the simple class name for a non-WhisperLink transport,
     * ignoring name; otherwise it builds name, then the callback suffix from the service id, then
     * "_" and the channel, so suffix S on channel C gives "nameS_C".
     */
    public static String buildMetricName(Transport transport, String name)
    {
        if (transport == null)
        {
            return null;
        }
        if (!(transport instanceof WhisperLinkTransport))
            return transport.getClass().getSimpleName();
        WhisperLinkTransport tp = (WhisperLinkTransport) transport;
        String ch = tp.getChannel();
        String suffix = WhisperLinkUtil.extractCallbackSuffix(tp.getServiceId());
        return String.format("%s%s_%s", name, suffix, ch);
    }

    /**
     * The tag is appended to the handler's thread name in serve, so a connection without a
     * WhisperLink id is tagged "_ConnId=?".
     */
    public static String getConnectionTag(Transport trans)
    {
        if (trans instanceof WhisperLinkTransport)
        {
            return "_ConnId=" + ((WhisperLinkTransport)trans).getConnectionId();
        }
        else
        {
            return "_ConnId=" + "?";
        }
    }

    public String getChannelName()
    {
        return channel;
    }

    /**
     * False for a null transport as well as for any other transport type.
     */
    public boolean isSocketServer()
    {
        return ((serverTransport instanceof WhisperLinkServerTransport) ? true : false);
    }


    public boolean isSecure()
    {
        return this.secure;
    }


    public boolean isStopped()
    {
        return this.stopped.get();
    }


    /**
     * Blocks until stop ends the loop or an exception escapes; if the router is already stopped or
     * has no transport, it closes whatever transport exists and throws IllegalStateException
     * without listening.
     */
    public void serve() throws TTransportException
    {
        if (stopped.get() || serverTransport == null)
        {
            closeServerTransport();
            throw new IllegalStateException("Fail to serve the thread pool, stopped="
                    + stopped.get() + ", serverTransport=" + serverTransport);
        }

        try
        {
            Log.info(this.logPrefix, "Starting to listen on :" + channel + ": isSecure :" + this.secure);
            serverTransport.listen();
        }
        catch (TTransportException ex)
        {
            // Closing here keeps a failed listen from leaving the server transport open, and the
            // original failure is kept as the cause.
            closeServerTransport();
            throw new TTransportException("Error occurred during listening", ex);
        }

        Log.currentSession();
        try
        {
            // accept blocks, so a stop is only seen once accept returns or throws.
            while (!stopped.get())
            {
                Transport client = null;
                try
                {
                    // The accepted object is cast to this program's Transport; a
                    // ClassCastException falls to the outer catch and is rethrown, ending serve.
                    client = (Transport) serverTransport.accept();
                    Log.info(this.logPrefix, "Accepted connection on :" + channel + ": isSecure :" + this.secure + ": client :" + client);
                }
                catch (ConnectionException ex)
                {
                    // A failed client handshake is counted per error code and channel, then
                    // skipped; code 699 is logged only at debug level, every other code as a
                    // warning.
                    Log.metric(null, "ROUTER_WPTE_ERROR_CODE_" + ex.getErrorCode() + "_" + channel, MetricType.COUNTER, 1);
                    Log.info(this.logPrefix, "Incoming connection exception. Code: " + ex.getErrorCode() + " in " + channel +": is secure? " + this.secure);
                        if (ex.getErrorCode() == 699)
                        {
                            Log.debug(this.logPrefix, "Remote side closed prematurely. Ignoring exception.");
                        }
                        else
                        {
                            Log.warningWithError(this.logPrefix, "Incoming connection failed: ", ex);
                        }
                    continue;

                }
                catch (TTransportException ex)
                {
                    // Type 6 is rethrown and ends serve; every other type only drops this client
                    // and keeps accepting.
                    Log.metric(null, "ROUTER_TTE_ERROR_CODE_" + ex.getType() + "_" + channel, MetricType.COUNTER, 1);
                    Log.infoWithError(this.logPrefix, "Incoming connection failed during accept :" + ex.getType(), ex);
                    if (ex.getType() == 6)
                    {
                        Log.info(this.logPrefix, "Server Socket exception. Exiting accept()");
                        throw ex;
                    }
                    continue;
                }

                // just stop
                if (stopped.get())
                {
                    // A client accepted while stopping is closed instead of routed, then the loop
                    // exits.
                    if (client != null)
                    {
                        if (client.isOpen())
                            client.close();
                    }
                    break;
                }

                String connMetric = null;
                try
                {
                    // The setup timer started here is stopped in ConnectionHandler.run once
                    // forwarding succeeds, or removed on any failure there or below.
                    connMetric = buildMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                    Log.metric(null, connMetric, MetricType.START_TIMER, 0);
                    Log.metric(null, buildMetricName(client, "ROUTER_ACCEPT_"), MetricType.COUNTER, 1);
                    ConnectionHandler conner = new ConnectionHandler(client);
                    // The hook is empty in this class and is called with a null session.
                    conner.onMetricsDone(null);
                    // Thread name is the log prefix plus the connection tag, such as
                    // "TThreadPoolServiceRouter: INET: _ConnId=7".
                    ThreadUtils.executeNamed(this.logPrefix + getConnectionTag(client), conner);
                }
                catch (RejectedExecutionException ex)
                {
                    // On rejection the timer started above is dropped, a WhisperLink client is
                    // given 504, the client is closed and the loop keeps accepting.
                    Log.metric(null, connMetric, MetricType.REMOVE_TIMER, 0);
                    Log.metric(null, null, MetricType.RECORD, 0);
                    Log.errorWithError(this.logPrefix, "Execution Rejected, this should not be possible if shutdowns are called correctly", ex);
                    if (client instanceof WhisperLinkTransport)
                    {
                        ((WhisperLinkTransport) client).setResponseCode(504);
                    }
                    if (client != null)
                    {
                        if (client.isOpen())
                            client.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.warningWithError(this.logPrefix, "Exception while Serving...", e);
            throw e;
        }
        finally
        {
            try
            {
                // Guarded so a metrics failure is logged instead of replacing an exception already
                // leaving the loop.
                Log.metric(null, null, MetricType.RECORD, 0);
            }
            catch (Exception e)
            {
                Log.errorWithError(this.logPrefix, "Metrics bug", e);
            }
        }
        // This shutdown is reached after stop ends the loop. An exception thrown out of the loop
        // skips it.
        if (needsBackoff)
        {
            executor.shutdown(2000, 5000);
        }
    }

    /**
     * Sets the {@link TServerTransport} in this thread pool.
     * @param serverTransport the {@link TServerTransport}.
     */
    public void setServerTransport(TServerTransport serverTransport)
    {
        // Swapping transports is refused while the router runs; stop must be called first, then
        // resume clears the flag so serve can be called again.
        if (this.serverTransport != null && !stopped.get())
        {
            throw new IllegalStateException(
                    "Cannot reset an active server transport for channel :" + this.channel + ". is secure? :" + this.secure);
        }
        this.serverTransport = serverTransport;
    }


    /**
     * Only clears the flag; it neither reopens the closed transport nor restarts serve.
     */
    public void resume()
    {
        stopped.compareAndSet(true, false);
    }

    public void stop()
    {
        // Only the call that flips the flag from false to true closes the transport; repeat calls
        // just log until resume resets it.
        if (stopped.compareAndSet(false, true))
        {
            Log.debug(this.logPrefix, "stop(), secure=" + this.secure);
            closeServerTransport();
        }
        else
        {
            Log.debug(this.logPrefix, "stop(), server socket already closed, secure=" + this.secure);
        }
    }
    
    /**
     * Called by stop and by serve's failure paths; a null transport is only logged.
     */
    public final void closeServerTransport()
    {
        if(serverTransport!=null)
        {
            Log.debug(this.logPrefix, "Server socket stopping :" + channel + ": is secure? :" + this.secure);
            serverTransport.close();
        }
        else
        {
            Log.debug(this.logPrefix, "Server socket null when stopping :" + channel + ": is secure? :" + this.secure);
        }
    }
    
    
    /**
     * Inner class, so each handler uses the enclosing router's registrar, executor, secure flag
     * and log prefix.
     */
    public class ConnectionHandler implements Runnable
    {      
        public final Transport connection;

        
        public ConnectionHandler(Transport conn)
        {
            this.connection = conn;
        }
        

        /**
         * Copies the incoming headers to a WhisperLink target before opening it and its app
         * connection info back after opening, then starts one bridge per direction; a third,
         * one-way bridge runs from the associated transport to oldTransport only when both exist.
         */
        public final void forwardConnection(WhisperLinkTransport intp, Transport newTransport,
                Transport oldTransport) throws TTransportException
        {
            if (newTransport instanceof WhisperLinkTransport)
            {
                ((WhisperLinkTransport) newTransport).copyHeadersFrom(intp);
            }
            // A failure to open propagates to run, where type 1 makes the target count as absent
            // and starts a retry.
            newTransport.open();
            if (newTransport instanceof WhisperLinkTransport)
            {
                intp.copyAppConnInfo((WhisperLinkTransport) newTransport);
            }
            try
            {
                executor.executeNamed("Ext-Svc:" + intp.getConnectionId(), new TransportBridge(intp,
                        newTransport, "External->Service Connection Id: "
                                + intp.getConnectionId()));
                executor.executeNamed("Svc-Ext:" + intp.getConnectionId(), new TransportBridge(newTransport,
                        intp, "Service->External Connection Id: " + intp.getConnectionId()));

                if (oldTransport != null && intp.hasAssociatedTransport())
                {
                    // The callback transport is opened only here, when the incoming connection has
                    // an associated transport to feed it.
                    oldTransport.open();

                    executor.executeNamed("Assoc-Svc:" + intp.getConnectionId(), new TransportBridge(
                            intp.getAssociatedTransport(), oldTransport,
                            "External(Associated)->Service"));
                }
            }
            catch (RejectedExecutionException ex)
            {
                Log.error(logPrefix,
                        "Transport bridge thread pool full. Connection Id: " + intp.getConnectionId() + " Cannot execute connection :" + ex.getMessage());
                // Code 1001 is not 1002, so run answers this with response code 500.
                throw new ConnectionException(1001);
            }
        }

        /**
         * Unlike acquireService, this does not start or wait for anything; an unresolved callback
         * sets 404 and throws.
         */
        public final Transport acquireCallback(WhisperLinkTransport intp, String sid, int flag)
                throws TTransportException
        {
            Transport service = registrar.resolveTransport(sid, flag);

            // A callback that no longer resolves is removed from the registrar, so later lookups do
            // not find it again.
            if (service == null)
            {
                registrar.removeCallback(sid);
                intp.setResponseCode(404);
                throw new TTransportException("No running callback found for connection, sid="
                        + sid);
            }

            return service;
        }

        /**
         * Starts the service and waits up to acceptTimeoutMillis before resolving it; an
         * InterruptedException reaches run's outer catch, which closes the connection.
         */
        public final Transport acquireService(WhisperLinkTransport intp, String sid, int flag)
                throws InterruptedException, TTransportException
        {
            registrar.startAndWait(sid, acceptTimeoutMillis);

            Transport service = registrar.resolveTransport(sid, flag);

            if (service == null) {
            	Log.warning(logPrefix, "Service is null: "+sid);
            	
                intp.setResponseCode(404);
                throw new TTransportException("No running service found for connection, sid="
                        + sid);
            }

            return service;
        }
        
        /**
         * Not final, so it can be overridden; the base version does nothing.
         */
        public void onMetricsDone(LogSession session)
        {
        }

        /**
         * Checks run in order and the first failure sets its code and throws: missing description
         * 404, unknown device for a symmetric-discovery service 505, local-only 404, security
         * mismatch with this router 404, direct app connection without the type-one flag 506; an
         * unknown device asking for a local-only service therefore gets 505.
         */
        public final Description resolveService(String sid, WhisperLinkTransport intp)
                throws TTransportException
        {
            Description desc = registrar.getServiceDescription(sid);
            if (null == desc)
            {
                intp.setResponseCode(404);
                throw new TTransportException("No runnable service found for sid=" + sid);
            }

            ServiceInfo srvInfo = new ServiceInfo(desc);
            // The uuid is read from the incoming transport's headers.
            String localDeviceId = intp.getDeviceUuid();
            boolean needSymmetricDisc = srvInfo.requiresSymmetricDiscovery();

            Log.debug(logPrefix, "Service: " + srvInfo.getServiceId() + " requires symmetric discovery=" + needSymmetricDisc);

            if (needSymmetricDisc)
            {
                if (null == WhisperLinkUtil.findDeviceByUuid(localDeviceId))
                {
                    // this device is not in our list of devices we know. Send a reject and
                    // disconnect
                    intp.setResponseCode(505);
                    throw new TTransportException("Incoming connection is from unknown device="
                            + localDeviceId);
                }
            }

            if (srvInfo.isLocalOnly())
            {
                intp.setResponseCode(404);
                throw new TTransportException("Local service " + sid
                        + " can't be executed from remote device!");
            }

            // A secure service reached on a plain router and a plain service reached on a secure
            // router are both rejected.
            if (srvInfo.isSecure() != ServiceRouter.this.secure)
            {
                intp.setResponseCode(404);
                throw new TTransportException("This service requires a secure connection.");
            }

            if (intp.isDirectAppConn() && !WhisperLinkUtil.isTypeOneFlag(desc.flags))
            {
                intp.setResponseCode(506);
                throw new TTransportException("Service does not allow direct application connection");
            }

            return desc;
        }

        @Override
        public void run()
        {
            // Same name serve used to start the setup timer, so stop and remove calls here act on
            // that timer.
            String metricName = buildMetricName(connection, "SERVER_CONNECTION_SETUP_TIME_");
            try
            {
                WhisperLinkTransport intp = null;
                String sid = null;

                Description desc = null;
                Transport service = null;
                Transport callback = null;

                // At most two tries: if the first open fails with type 1, the service is
                // deregistered and the second pass starts and resolves it again with the same
                // description; a second such failure leaves the loop with attemptsLeft 0 and a
                // 500.
                int attemptsLeft = 2;
                boolean callbackUsed = false;
                try
                {
                    if (!(connection instanceof WhisperLinkTransport))
                    {
                        throw new TTransportException(
                                "Wrong TTransport returned from server.  Does not implement TWhisperLinkTransport.");
                    }

                    intp = (WhisperLinkTransport) connection;
                    // The device is reported to the registrar before any routing check, so even
                    // rejected connections refresh device state.
                    registrar.notifyDeviceChanged(intp.getDevice(), intp.getServiceHash());

                    sid = intp.getServiceId();
                    Log.info(logPrefix, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s Threads: %d", sid, intp.getDeviceUuid(), intp.getConnectionId(), intp.getChannel(), executor.getActiveCount()));
                    desc = resolveService(sid, intp);

                    // a callback is tried only once
                    while (attemptsLeft > 0 && !callbackUsed)
                    {
                        attemptsLeft--;
                        // The description is resolved once before the loop, so a retry reuses its
                        // flags and callback status.
                        int flag = desc.getFlags();

                        if (WhisperLinkUtil.isCallbackDescription(desc))
                        {
                            // Setting callbackUsed ends the loop after this pass, so a callback
                            // gets a single attempt whatever attemptsLeft holds.
                            service = acquireCallback(intp, sid, flag);
                            callbackUsed = true;
                        }
                        else
                        {
                            service = acquireService(intp, sid, flag);
                            if (intp.hasAssociatedTransport())
                            {
                                // Resolved with the same sid and flag as the service and passed to
                                // forwardConnection as oldTransport.
                                callback = registrar.resolveTransport(sid, flag);
                            }
                        }

                        try
                        {
                            forwardConnection(intp, service, callback);
                            // The client is accepted only after the bridges are running, so its
                            // first requests have a path to the service.
                            intp.sendAcceptResponse(); // OK to start consuming requests
                            Log.metric(null, metricName, MetricType.STOP_TIMER, 0);
                            // On success the bridges own the transports, so nothing is closed
                            // here.
                            return;
                        }
                        catch (ConnectionException ex)
                        {
                            Log.metric(null, "ROUTER_WPTE_ERROR_CODE_" + ex.getErrorCode() + "_" + channel, MetricType.COUNTER, 1);
                            Log.metric(null, metricName, MetricType.REMOVE_TIMER, 0);

                            // Only code 1002 maps to 503; 1001 from a full bridge pool, like any
                            // other code, gives 500.
                            if (ex.getErrorCode() != 1002)
                            {
                                intp.setResponseCode(500);
                            }
                            else
                            {
                                intp.setResponseCode(503);
                            }

                            throw ex;
                        }
                        catch (TTransportException ex)
                        {
                            Log.metric(null, metricName, MetricType.REMOVE_TIMER, 0);

                            // Only type 1 is treated as the target not being present. The target
                            // is removed from the registrar and the loop retries. Every other type
                            // sets 500 and aborts the whole connection.
                            if (ex.getType() == 1)
                            {
                                Log.info(logPrefix, "Unable to connect to service, deregistering: " +desc);
                                if (WhisperLinkUtil.isCallbackDescription(desc))
                                {
                                    Log.metric(null, "ROUTER_TTE_ERROR_CODE_" + "CALLBACK_NOT_PRESENT" + "_" + channel, MetricType.COUNTER, 1);
                                    registrar.removeCallback(desc.getSid());
                                }
                                else
                                {
                                    Log.metric(null, "ROUTER_TTE_ERROR_CODE_" + "SERVICE_NOT_PRESENT" + "_" + channel, MetricType.COUNTER, 1);
                                    registrar.deregisterService(desc);
                                }
                            }
                            else
                            {
                                Log.metric(null, "ROUTER_TTE_ERROR_CODE_" + ex.getType() + "_" + channel, MetricType.COUNTER, 1);
                                intp.setResponseCode(500);
                                throw ex;
                            }
                        }
                    }

                    // couldn't find one.... reject
                    intp.setResponseCode(500);
                    throw new TTransportException(
                            "Can't connect to the service after retry, sid=" + sid);
                }
                catch (Exception e)
                {
                    // The exception is swallowed here, so the handler thread ends quietly once all
                    // resources are closed.
                    Log.infoWithError(logPrefix , "Connection received but execution failed", e);
                    // On failure both ends and the associated callback transport are closed here,
                    // while the bridges own them on success.
                    if (service != null)
                    {
                        service.close();
                    }
                    if (callback != null)
                    {
                        callback.close();
                    }
                    if (connection != null)
                    {
                        connection.close();
                    }
                }
            }
            finally {
                // Runs on every outcome, including the successful return inside the loop.
                Log.metric(null, null, MetricType.RECORD, 0);
            }
        }
    }

    /**
     * Static, so a bridge depends only on its two transports; one instance copies one direction
     * until its input ends.
     */
    public static class TransportBridge implements Runnable
    {
        public final Transport xfrInput;
        public final Transport xfrOutput;
        public final String threadName;
        public final String metricName;

        public TransportBridge(Transport input, Transport output, String threadName)
        {
            this.xfrInput = input;
            this.xfrOutput = output;
            this.threadName = threadName;
            // Named after the input side, so the two bridges of one connection usually record
            // under different names.
            this.metricName = buildMetricName(xfrInput, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            Log.currentSession();
        }

        @Override
        public void run()
        {
            Log.debug("TThreadPoolServiceRouter.TransportBridge", "Starting bridge " + threadName + ", in="
                    + xfrInput + ", out_=" + xfrOutput);
            // This return comes before the try, so neither transport is closed when one side is
            // null.
            if (xfrInput == null || xfrOutput == null)
            {
                return;
            }
            try
            {
                // byte buffer used to read and write.
                final int bufferSize = 4096;
                // Each bridge has its own 4096-byte buffer; a read never asks for more.
                byte[] dataBuffer = new byte[bufferSize];

                int size;
                // read till EOF
                while ((size = xfrInput.read(dataBuffer, 0, bufferSize)) > 0)
                {
                	Log.metric(null, metricName, MetricType.START_TIMER, 0);
                    xfrOutput.write(dataBuffer, 0, size);
                    xfrOutput.flush();
                    Log.metric(null, metricName, MetricType.STOP_TIMER, 0);
                }
            }
            catch (TTransportException ex)
            {
            	Log.metric(null, metricName, MetricType.REMOVE_TIMER, 0);
            	// Types 4 and 1 are logged at debug level as ordinary closes; any other type is
            	// logged as an error.
            	if (ex.getType() == 4)
                {
                    Log.debug("TThreadPoolServiceRouter.TransportBridge", threadName + " closed connection. EOF Reached. Message : " + ex.getMessage());
                }
                else if (ex.getType() == 1)
                {
                    Log.debug("TThreadPoolServiceRouter.TransportBridge", threadName + " closed connection. Socket Not Open. Message : " + ex.getMessage());
                }
                else
                {
                    Log.errorWithError("TThreadPoolServiceRouter.TransportBridge", "Transport error on " + threadName, ex);
                }
            }
            catch (Exception ex)
            {
            	Log.metric(null, metricName, MetricType.REMOVE_TIMER, 0);
            	Log.errorWithError("TThreadPoolServiceRouter.TransportBridge", "Error occurred during processing of message in " + threadName + " message:" + ex.getMessage(), ex);
            }
            finally
            {
                // Closing both ends means either direction finishing tears down the whole
                // connection, including for the opposite bridge sharing these transports.
                xfrOutput.close(); // also shuts down the
                // transports
                xfrInput.close();
                Log.metric(null, null, MetricType.RECORD, 0);
            }
        }
    }

}
