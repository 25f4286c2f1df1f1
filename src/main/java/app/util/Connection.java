/*
 * Opens a Thrift client to a described service on a device, retrying and failing over between
 * transports, and turns transport failures into typed ConnectionException codes. The connect entry
 * points all lead into connectInternal, which records metrics around connectWithRetries. That loop
 * calls connectOnce, which asks TransportManager for a transport, opens it and builds the client
 * from the stored factory. Failures go through mapException, then handleResponseError and
 * shouldRetry, which may ask for a retry or change the protocol for the next pass. The client,
 * transport, transport name, protocol and session token are shared fields that close resets, and
 * the public connect methods are synchronized on the instance.
 */
package app.util;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceCallback;
import app.exception.ConnectionException;
import app.exception.RetryException;
import app.platform.PlatformManager;
import security.SecurityChecker;
import app.transport.InMemoryTransport;
import app.transport.SecureSupport;
import app.transport.TransportManager;
import app.transport.WhisperLinkTransport;
import app.util.Log.LogHandler.MetricType;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Connection {
   /**
    * Matched as substrings of an exception message by isServiceUnreachable; the matched entry also
    * becomes part of a metric name, so changing an entry changes the metric emitted.
    */
   public static final String[] NETWORK_ERROR_MESSAGES = new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
   public TServiceClientFactory clientFactory;
   /**
    * Cached client: while it is non-null, connectWithRetries returns it without opening anything,
    * and close clears it.
    */
   public Object client = null;
   public TTransport transport = null;
   /**
    * Name of the channel picked by the last openTransport call; it appears in metric names and is
    * what gets added to the excluded set on failover.
    */
   public String transportName;
   /**
    * Null when the target is the local device, because initialize stores local devices as null.
    */
   public Device device;
   public Description description;
   /**
    * Channels tried in order by connectFiltered; initialize keeps its own copy, or null for a null
    * or empty list.
    */
   public List channels;
   public Object sessionToken;
   /**
    * Protocol for the next connectOnce pass; connectWithRetries seeds it and shouldRetry may
    * replace it after response code 501.
    */
   public String protocol;
   public String serviceName;
   /**
    * Gates every Log.metric call in this class.
    */
   public boolean metricsEnabled;

   /**
    * Metrics on, no channel list.
    */
   public Connection(Device device, Description description, TServiceClientFactory clientFactory) {
      this(device, description, clientFactory, (List)null);
      this.metricsEnabled = true;
   }

   /**
    * Takes both device and callback description from the callback; metricsEnabled is not assigned
    * here, so it keeps the field default of false.
    */
   public Connection(DeviceCallback deviceCallback, TServiceClientFactory clientFactory) {
      if (deviceCallback == null) {
         throw new IllegalArgumentException("Input DeviceCallback is null");
      } else if (deviceCallback.getCallbackService() == null) {
         throw new IllegalArgumentException("Input DeviceCallback has null description");
      } else if (clientFactory == null) {
         throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
      } else {
         this.initialize(deviceCallback.getDevice(), deviceCallback.getCallbackService(), clientFactory, (List)null);
      }
   }

   public Connection(Device device, Description description, TServiceClientFactory clientFactory, boolean enableMetrics) {
      this(device, description, clientFactory, (List)null);
      this.metricsEnabled = enableMetrics;
   }

   public Connection(Device device, Description description, TServiceClientFactory clientFactory, List channels) {
      if (device == null) {
         throw new IllegalArgumentException("Input Device is null");
      } else if (description == null) {
         throw new IllegalArgumentException("Input Description is null");
      } else if (clientFactory == null) {
         throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
      } else {
         this.initialize(device, description, clientFactory, channels);
         this.metricsEnabled = true;
      }
   }

   /**
    * No device is given, so this connection is handled the same way as one to the local device.
    */
   public Connection(Description description, TServiceClientFactory clientFactory) {
      if (description == null) {
         throw new IllegalArgumentException("Input Description is null");
      } else if (clientFactory == null) {
         throw new IllegalArgumentException("Input TServiceClientFactory<T> is null");
      } else {
         this.initialize((Device)null, description, clientFactory, (List)null);
         this.metricsEnabled = true;
      }
   }

   /**
    * True for any TTransportException when there is no device or it is local; mapException turns
    * these into type 1006 or 1011.
    */
   public boolean isNoDeviceRetryable(Exception e) {
      return (this.device == null || WhisperLinkUtil.isLocalDevice(this.device)) && e instanceof TTransportException;
   }

   /**
    * Applies only to a remote device: Thrift transport exception types 1 and 3 (NOT_OPEN and
    * TIMED_OUT in TTransportException) count, and mapException maps them to type 1012, which
    * isFailoverEligible accepts.
    */
   public boolean isDeviceSpecificRetryable(Exception e) {
      boolean deviceSpecificRetry = false;
      if (this.device != null && !WhisperLinkUtil.isLocalDevice(this.device) && e instanceof TTransportException) {
         int errorType = ((TTransportException)e).getType();
         if (errorType == 1 || errorType == 3) {
            deviceSpecificRetry = true;
         }
      }

      return deviceSpecificRetry;
   }

   /**
    * ConnectionException type 1 is logged as no route; mapException then rethrows it as a new type
    * 1 exception wrapping this one.
    */
   public final boolean handleNoRouteException(Exception e) {
      if (e instanceof ConnectionException) {
         int errorCode = ((ConnectionException)e).getType();
         if (errorCode == 1) {
            Log.warning("Connection", "No route to service :" + this.description + ":" + " on device :" + WhisperLinkUtil.summarizeDevice(this.device));
            return true;
         }
      }

      return false;
   }

   /**
    * Example: a message containing "connect failed: EHOSTUNREACH" matches the second entry, is
    * logged, and bumps CLIENT_WPTE_ERROR_CODE_EHOSTUNREACH_<serviceName>_<transportName>. A null
    * message never matches.
    */
   public final boolean isServiceUnreachable(Exception e) {
      String exceptionMessage = e.getMessage();
      if (exceptionMessage != null) {
         String[] errorMessages = NETWORK_ERROR_MESSAGES;
         int count = errorMessages.length;

         for(int index = 0; index < count; ++index) {
            String errorMessage = errorMessages[index];
            if (exceptionMessage.contains(errorMessage)) {
               Log.warning("Connection", "Could not reach service." + this.description + "On device :" + WhisperLinkUtil.summarizeDevice(this.device) + ". Error code :" + errorMessage);
               Log.debug("Connection", "Message :" + exceptionMessage);
               if (this.metricsEnabled) {
                  Log.metric(null, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorMessage, this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
               }

               return true;
            }
         }
      }

      return false;
   }

   /**
    * Looks only at the message text, so any exception whose message names SocketTimeoutException
    * counts; connectWithRetries then records metric code 1007 instead of the exception type.
    */
   public boolean isSocketTimeout(Exception e) {
      String exceptionMessage = e.getMessage();
      boolean isSocketTimeout = !StringUtil.isBlank(exceptionMessage) && exceptionMessage.contains("SocketTimeoutException");
      return isSocketTimeout;
   }

   /**
    * Acts only when the current platform has a SecureSupport service; shouldRetry calls it for
    * response code 401.
    */
   public void clearAuthTokens(Device device) {
      if (PlatformManager.getCurrentInstance().hasService(SecureSupport.class)) {
         SecurityChecker.verify(PlatformManager.getCurrentInstance().getService(SecureSupport.class));
         device.getUuid();
         throw null;
      }
   }

   /**
    * Checks run in a fixed order and the first match throws: no route gives 1, an
    * unreachable-network message gives 2, a transport error with no or a local device gives 1006
    * for a refused callback connection or 1011 otherwise, and a remote NOT_OPEN or TIMED_OUT gives
    * 1012. Anything else returns normally so connectOnce can go on to read a response code.
    */
   public void mapException(Exception e) throws ConnectionException {
      boolean handled = this.handleNoRouteException(e);
      if (handled) {
         throw new ConnectionException(1, e);
      } else {
         handled = this.isServiceUnreachable(e);
         if (handled) {
            Log.debug("Connection", "Return ERROR_DEVICE_UNREACHABLE");
            throw new ConnectionException(2, e);
         } else {
            if (this.isNoDeviceRetryable(e)) {
               if (this.isConnectionRefused(e)) {
                  throw new ConnectionException(1006, e);
               }

               throw new ConnectionException(1011, e);
            }

            if (this.isDeviceSpecificRetryable(e)) {
               throw new ConnectionException(1012, e);
            }

         }
      }
   }

   /**
    * connectionNum is incremented before this call, so the first RetryException arrives as 1 and
    * is retried and the second arrives as 2 and throws, giving at most two connectOnce passes per
    * transport on retry requests. A false retryAllowed throws at once with type -1 and the wrapped
    * cause.
    */
   public final void checkRetryOrThrow(boolean retryAllowed, int connectionAttempt, RetryException e) throws ConnectionException {
      Log.debug("Connection", "Attempts per channel :" + connectionAttempt + ":" + " channel :" + this.transportName + ":" + " should Retry :" + retryAllowed);
      if (retryAllowed && connectionAttempt < 2) {
      } else {
         throw new ConnectionException(-1, e.getWrappedException());
      }
   }

   /**
    * Only a WhisperLinkTransport carries a response code; for other transports this returns
    * without throwing and connectOnce throws its generic error.
    */
   public void handleResponseError(TTransport underlyingTransport, String protocol, Exception e) throws ConnectionException, RetryException {
      if (underlyingTransport instanceof WhisperLinkTransport) {
         WhisperLinkTransport wLink = (WhisperLinkTransport)underlyingTransport;
         int errorCode = this.getResponseCode(wLink);
         // wrapException always throws, so an unreadable code never reaches exceptionForResponse.
         if (errorCode == -1) {
            this.wrapException(e);
         }

         ConnectionException connException = WhisperLinkTransport.exceptionForResponse(errorCode);
         // Before the decision, shouldRetry may also clear tokens or replace this.protocol as a
         // side effect.
         boolean useAndRetry = this.shouldRetry(wLink, protocol, errorCode);
         Log.debug("Connection", "Error code obtained from response=" + errorCode + ", performRetry=" + useAndRetry);
         if (useAndRetry) {
            throw new RetryException("Connection retry is possible", connException);
         } else {
            throw connException;
         }
      }
   }

   /**
    * A ConnectionException that already has a non-zero type passes through unchanged; anything
    * else, type 0 included, becomes type -1 with the original as cause.
    */
   public void wrapException(Exception e) throws ConnectionException {
      if (e instanceof ConnectionException && ((ConnectionException)e).getType() != 0) {
         throw (ConnectionException)e;
      } else {
         throw new ConnectionException(-1, e);
      }
   }

   /**
    * Types 2 (unreachable) and 1012 (remote transport not open or timed out) let
    * connectWithRetries exclude the current transport and try another.
    */
   public boolean isFailoverEligible(ConnectionException e) {
      return e.getType() == 2 || e.getType() == 1012;
   }

   /**
    * Resetting client and sessionToken along with the transport makes the next connect build
    * everything anew; connectWithRetries calls this after every failed pass.
    */
   public synchronized void close() {
      Log.debug("Connection", "calling Connection.close for device() " + WhisperLinkUtil.summarizeDeviceRoutes(this.device));
      if (this.transport != null) {
         this.transport.close();
         this.transport = null;
      }

      this.client = null;
      this.sessionToken = null;
   }

   /**
    * No channel, retries allowed, no protocol, timeout 0 and no options.
    */
   public synchronized Object connect() throws ConnectionException {
      return this.connectInternal((String)null, true, (String)null, 0, (ConnectionOptions)null);
   }

   public synchronized Object connectWithTimeout(int soTimeout) throws ConnectionException {
      return this.connectInternal((String)null, true, (String)null, soTimeout, (ConnectionOptions)null);
   }

   /**
    * Same as connectFiltered with timeout 0.
    */
   public synchronized Object connectWithOptions(ConnectionOptions options) throws TException {
      return this.connectFiltered(options, 0);
   }

   /**
    * Only options named FILTERED_CHANNELS walk the stored channel list; other options, or no
    * channel list, use normal transport selection, and null options fall back to
    * connectWithTimeout.
    */
   public synchronized Object connectFiltered(ConnectionOptions options, int timeout) throws TException {
      if (options == null) {
         return this.connectWithTimeout(timeout);
      } else if (!"FILTERED_CHANNELS".equals(options.getName())) {
         return this.connectInternal((String)null, true, (String)null, timeout, options);
      } else {
         if (this.channels != null && !this.channels.isEmpty()) {
            TException exceptionToBeHandled = null;
            Iterator iterator = this.channels.iterator();

            // Returns on the first channel that connects; each failure is logged and only the most
            // recent one is kept, to be thrown once the list runs out.
            while(iterator.hasNext()) {
               String channel = (String)iterator.next();

               try {
                  return this.connectInternal(channel, true, (String)null, timeout, options);
               } catch (TException e) {
                  Log.warning("Connection", String.format("Connection with %s fails", channel));
                  Log.debugWithError("Connection", "Error:", e);
                  exceptionToBeHandled = e;
               }
            }

            if (exceptionToBeHandled != null) {
               throw exceptionToBeHandled;
            } else {
               throw new TException("Cannot make connection");
            }
         } else {
            return this.connectInternal((String)null, true, (String)null, timeout, options);
         }
      }
   }

   /**
    * Naming a channel turns off failover in connectWithRetries, because hasChannel is then true.
    */
   public synchronized Object connectWithChannel(String channel, String useProtocol, int timeout) throws ConnectionException {
      return this.connectInternal(channel, true, useProtocol, timeout, (ConnectionOptions)null);
   }

   /**
    * Builds a second client from the transport's associated protocol, if there is one; connectOnce
    * stores it as sessionToken.
    */
   public final Object extractResponseToken(WhisperLinkTransport wLink) {
      Object sessionToken = null;
      TProtocol proto = wLink.getAssociatedProtocol();
      if (proto != null) {
         sessionToken = this.getClientFactory().getClient(proto);
      }

      return sessionToken;
   }

   /**
    * Wraps connectWithRetries with metrics: one attempt counter, then either a success counter for
    * the final transport or a failure counter for each excluded transport plus the last one, and a
    * RECORD entry in every case. The excluded set is created fresh per call, so failover history
    * does not carry over between connects.
    */
   public final synchronized Object connectInternal(String channel, boolean useSSL, String useProtocol, int soTimeout, ConnectionOptions options) throws ConnectionException {
      Set excludedTransports = new HashSet();

      Object connectedClient;
      try {
         if (this.metricsEnabled) {
            Log.metric(null, "CONNECTION_ATTEMPTS_" + this.serviceName, MetricType.COUNTER, 1.0D);
         }

         // useSSL is passed on as the retry switch that checkRetryOrThrow reads.
         connectedClient = this.connectWithRetries(channel, useSSL, useProtocol, soTimeout, options, excludedTransports);
         if (this.metricsEnabled) {
            Log.metric(null, String.format("%s%s_%s", "CONNECTION_SUCCESS_", this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
         }
      } catch (TException e) {
         if (this.metricsEnabled) {
            if (!excludedTransports.isEmpty()) {
               Iterator iterator = excludedTransports.iterator();

               while(iterator.hasNext()) {
                  String excludedTransportName = (String)iterator.next();
                  Log.metric(null, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceName, excludedTransportName), MetricType.COUNTER, 1.0D);
               }
            }

            Log.metric(null, String.format("%s%s_%s", "CONNECTION_FAILURE_", this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
         }

         throw e;
      } finally {
         if (this.metricsEnabled) {
            Log.metric(null, (String)null, MetricType.RECORD, 0.0D);
         }

      }

      return connectedClient;
   }

   /**
    * Loops until connectOnce gives a client or an exception escapes. A RetryException counts
    * against the per-transport limit. A failover-eligible ConnectionException with no explicit
    * channel excludes the current transport before the next pass. Example: ECONNREFUSED on the
    * first transport gives type 2, that transport name is excluded, and the loop tries again with
    * a fresh count.
    */
   public synchronized Object connectWithRetries(String channel, boolean useSSL, String useProtocol, int soTimeout, ConnectionOptions options, Set excludedTransports) throws ConnectionException {
      if (this.client != null) {
         return this.client;
      } else {
         // Kept in the field so that a protocol switch made by shouldRetry is used on the next
         // pass.
         protocol = useProtocol;
         int connectionNum = 0;

         while(true) {
            Log.debug("Connection", "Connection Attempt #:" + connectionNum + ":" + " Excluded transports :" + excludedTransports);

            try {
               try {
                  this.client = this.connectOnce(channel, protocol, soTimeout, options, excludedTransports);
                  return this.client;
               } catch (RetryException retryException) {
                  if (retryException.getWrappedException() instanceof ConnectionException && this.metricsEnabled) {
                     Log.metric(null, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", ((ConnectionException)retryException.getWrappedException()).getType(), this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
                  }

                  ++connectionNum;
                  this.checkRetryOrThrow(useSSL, connectionNum, retryException);
               } catch (ConnectionException connectionException) {
                  if (this.metricsEnabled) {
                     if (this.isSocketTimeout(connectionException)) {
                        Log.metric(null, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", 1007, this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
                     } else {
                        Log.metric(null, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", connectionException.getType(), this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
                     }
                  }

                  Log.warning("Connection", "Exception in connection. Exception code :" + connectionException.getType() + " :" + connectionException.getClass().toString() + " :" + connectionException.getMessage());
                  // Failover stops when the caller named a channel, when the type is neither 2 nor
                  // 1012, or when there is no transport name to exclude.
                  if (this.hasChannel(channel) || !this.isFailoverEligible(connectionException) || this.transportName == null) {
                     throw connectionException;
                  }

                  Log.info("Connection", "Excluded transport :" + this.transportName);
                  if (this.metricsEnabled) {
                     Log.metric(null, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
                  }

                  excludedTransports.add(this.transportName);
                  // the next transport starts with a fresh attempt count
                  connectionNum = 0;
               }
            } catch (Throwable t) {
               // Any exception leaving a pass, including the one from checkRetryOrThrow, closes
               // the partly set up transport before it propagates.
               this.close();
               throw t;
            }

            // Reached after a retry or a failover; closing clears the transport and client so the
            // next pass starts clean.
            this.close();
         }
      }
   }

   /**
    * One pass: pick a transport, open it unless an in-memory client is found, and build the
    * client. Failures go through mapException first and handleResponseError second, so
    * network-level errors are classified before a response code is read; if neither throws, a type
    * -1 error naming the exception's class and message is thrown.
    */
   public synchronized Object connectOnce(String channel, String useProtocol, int soTimeout, ConnectionOptions options, Set excludedTransports) throws ConnectionException, RetryException {
      Log.debug("Connection", "doConnectOnce, device=" + WhisperLinkUtil.summarizeDeviceRoutes(this.device) + ", service=" + this.description + ", protocol=" + useProtocol + ", channel=" + channel + "; excluded=" + excludedTransports);

      try {
         Connection.ConnectionTarget target = this.createConnectionTarget(channel, options);
         int idleTimeout = -1;
         if (options != null) {
            idleTimeout = options.getMaxAttempts();
         }

         this.transport = this.openTransport(target, useProtocol, soTimeout, excludedTransports);
         // The thrown type 1 is caught below, recognized by handleNoRouteException and rethrown by
         // mapException as no route.
         if (this.transport == null) {
            throw new ConnectionException(1);
         }

         if (idleTimeout != -1 && this.transport instanceof WhisperLinkTransport) {
            ((WhisperLinkTransport)this.transport).setReadTimeout(idleTimeout);
         }

         // An in-memory transport yields a looked-up client and skips opening; for other
         // transports this returns the client field, which is null on the connectWithRetries path.
         this.client = this.getCacheClient();
         if (this.client == null) {
            if (this.metricsEnabled) {
               // Started here and stopped once the client is built; the catch block removes the
               // timer so a failed setup is not timed.
               Log.metric(null, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceName, this.transportName), MetricType.START_TIMER, 0.0D);
            }

            this.transport.open();
            // A WhisperLinkTransport supplies its own protocol and a session token; any other
            // transport is wrapped in a binary protocol.
            if (this.transport instanceof WhisperLinkTransport) {
               WhisperLinkTransport wlTransport = (WhisperLinkTransport)this.transport;
               this.client = this.getClientFactory().getClient(wlTransport.getProtocol());
               this.sessionToken = this.extractResponseToken(wlTransport);
            } else {
               this.client = this.getClientFactory().getClient(WhisperLinkUtil.createBinaryProtocol(this.transport));
            }

            if (this.metricsEnabled) {
               Log.metric(null, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceName, this.transportName), MetricType.STOP_TIMER, 0.0D);
            }
         }
      } catch (Exception e) {
         Log.debugWithError("Connection", "Exception in connection:" + e.getMessage(), e);
         if (this.metricsEnabled) {
            Log.metric(null, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", this.serviceName, this.transportName), MetricType.REMOVE_TIMER, 0.0D);
         }

         this.mapException(e);
         this.handleResponseError(this.transport, useProtocol, e);
         throw new ConnectionException(-1, "Unknown error: " + e.getClass().toString() + ":" + e.getMessage());
      }

      if (this.client == null) {
         throw new ConnectionException(-1, "Connection client is null");
      } else {
         return this.client;
      }
   }

   public synchronized String getTransportName() {
      return this.transportName;
   }

   public synchronized Object getClient() {
      return this.client;
   }

   /**
    * Also stores the looked-up client in the field. A failed lookup logs and counts an error
    * metric but still returns null, so connectOnce goes on to open the transport and build a
    * client itself.
    */
   public final Object getCacheClient() {
      if (this.transport instanceof InMemoryTransport) {
         Log.debug("Connection", "Returning a cache transport for " + this.description.getSid());
         this.client = InMemoryTransport.lookup(((InMemoryTransport)this.transport).getKey());
         if (this.client == null) {
            Log.warning("Connection", "Unable to get client for TWpObjectCacheTransport: " + ((InMemoryTransport)this.transport).getKey());
            if (this.metricsEnabled) {
               Log.metric(null, String.format("%s%s_%s", Log.errorPrefix, this.serviceName, this.transportName), MetricType.COUNTER, 1.0D);
            }
         }
      }

      return this.client;
   }

   /**
    * Options are dropped for callback descriptions, so a callback connection selects its transport
    * without them.
    */
   public synchronized Connection.ConnectionTarget createConnectionTarget(String channel, ConnectionOptions options) {
      ConnectionOptions rOpts = options;
      if (WhisperLinkUtil.isCallbackDescription(this.description)) {
         rOpts = null;
      }

      return new Connection.ConnectionTarget(this.device, this.description, channel, rOpts);
   }

   public synchronized TServiceClientFactory getClientFactory() {
      return this.clientFactory;
   }

   /**
    * Returns the first comma-separated entry that, once trimmed, is supported and differs from the
    * current protocol. Example: with protocol p1 and a header of " p1 , p2" it returns p2 if p2 is
    * supported. A blank header or no other candidate gives null, which makes shouldRetry stop.
    */
   public final String selectAlternateProtocol(String protocols) {
      if (StringUtil.isBlank(protocols)) {
         return null;
      } else {
         String[] parts = protocols.split(",");
         String[] candidates = parts;
         int count = parts.length;

         for(int index = 0; index < count; ++index) {
            String part = candidates[index];
            String trimmed = part.trim();
            if (this.isValidProtocol(trimmed) && !trimmed.equals(this.protocol)) {
               return trimmed;
            }
         }

         return null;
      }
   }

   /**
    * -1 means no code was obtained, either because the transport threw or because it returned -1;
    * handleResponseError then rethrows the original exception.
    */
   public int getResponseCode(WhisperLinkTransport wLink) {
      int errorCode = -1;

      try {
         errorCode = wLink.getResponseCode();
         Log.debug("Connection", "Error code obtained from response :" + errorCode);
      } catch (TTransportException e) {
         Log.warning("Connection", "ErrorType: " + e.getType() + " " + e);
      }

      if (errorCode == -1) {
         Log.error("Connection", "Could not get response code for connection failure to :" + this.description + ":" + " on device :" + WhisperLinkUtil.summarizeDevice(this.device));
      }

      return errorCode;
   }

   public TransportManager getTransportManager() {
      return TransportManager.getInstance();
   }

   /**
    * Records the chosen channel in transportName as a side effect, so metrics and failover refer
    * to the transport just picked; the excluded set is handed to TransportManager unchanged.
    */
   public final TTransport openTransport(Connection.ConnectionTarget target, String protocol, int soTimeout, Set excludeTransports) {
      TransportManager.TransportResult r = this.getTransportManager().getTransport(target.getDevice(), target.getDescription(), target.getChannel(), protocol, soTimeout, target.getOptions(), excludeTransports);
      this.transportName = r.channel;
      return r.transport;
   }

   /**
    * A null or blank channel means no explicit channel.
    */
   public final boolean hasChannel(String channel) {
      return !StringUtil.isBlank(channel);
   }

   /**
    * Shared by the constructors: resets client and transport, stores a local device as null,
    * copies a non-empty channel list, and sets serviceName for metric names from the platform name
    * for callback descriptions or from the description's sid otherwise.
    */
   public final void initialize(Device device, Description description, TServiceClientFactory clientFactory, List channels) {
      this.clientFactory = clientFactory;
      this.client = null;
      this.transport = null;
      if (device != null && !WhisperLinkUtil.isLocalDevice(device)) {
         this.device = device;
      } else {
         this.device = null;
      }

      this.description = description;
      if (channels != null && !channels.isEmpty()) {
         this.channels = new ArrayList(channels);
      } else {
         this.channels = null;
      }

      boolean isCallbackService = WhisperLinkUtil.isCallbackDescription(description);
      this.serviceName = isCallbackService ? PlatformManager.getCurrentInstance().getPlatformName() : description.getSid();
      Log.currentSession();
   }

   /**
    * Only callback descriptions with no or a local device qualify, and only when the
    * TTransportException message contains "Connection refused"; mapException then uses type 1006
    * instead of 1011.
    */
   public boolean isConnectionRefused(Exception e) {
      boolean connectionRefused = false;
      boolean isTransportException = e instanceof TTransportException;
      if (isTransportException) {
         String exceptionMessage = e.getMessage();
         Device deviceInConnection = this.device;
         boolean isCallbackService = WhisperLinkUtil.isCallbackDescription(this.description);
         if (isCallbackService) {
            connectionRefused = (deviceInConnection == null || WhisperLinkUtil.isLocalDevice(deviceInConnection)) && exceptionMessage != null && exceptionMessage.contains("Connection refused");
         }
      }

      return connectionRefused;
   }

   public boolean isValidProtocol(String protocol) {
      return WhisperLinkUtil.isSupportedProtocol(protocol);
   }

   /**
    * Decides whether a response code from a failed WhisperLinkTransport connect is worth another
    * pass. 401 retries after clearing tokens when there is a remote device; 501 retries with an
    * alternate protocol taken from the available-protocols header; 505 with a remote device
    * retries only if ConnectionHelper manages to send the local device's services; every other
    * code stops.
    */
   public synchronized boolean shouldRetry(WhisperLinkTransport wLink, String oldProtocol, int errorCode) {
      boolean performRetry = true;
      String logMessage = null;
      String availableProtocols = null;
      String newProtocol = null;
      switch(errorCode) {
      case 401:
         logMessage = "Unable to authenticate with other device, clearing tokens and retrying (once).";
         Log.info("Connection", logMessage);
         if (this.device != null) {
            this.clearAuthTokens(this.device);
         } else {
            performRetry = false;
         }
         break;
      case 501:
         availableProtocols = wLink.getHeader("x-amzn-avail-prots");
         Log.info("Connection", "supported headers :" + availableProtocols);
         newProtocol = this.selectAlternateProtocol(availableProtocols);
         if (!StringUtil.isBlank(newProtocol)) {
            logMessage = "Specified protocol " + oldProtocol + " is not supported, attempting connection again with new protocol: " + newProtocol;
            Log.info("Connection", logMessage);
            // connectWithRetries passes this.protocol to the next connectOnce, so the new protocol
            // takes effect on the retry.
            this.protocol = newProtocol;
            break;
         }

         performRetry = false;
         break;
      default:
         if (errorCode == 505 && this.device != null) {
            Log.info("Connection", "Service requires symmetric discovery but the local device is unknown on destination device");
            performRetry = ConnectionHelper.sendMessageToDevice(this.device, this.getTransportName());
         } else {
            performRetry = false;
         }

         // Logged for every code that reaches the default branch, 505 included.
         Log.debug("Connection", "Error code is not recognized, code=" + errorCode);
      }

      return performRetry;
   }

   /**
    * Fixed bundle of device, description, channel and options that openTransport hands to
    * TransportManager.
    */
   public static final class ConnectionTarget {
      public final Device device;
      public final Description description;
      public final String channel;
      public final ConnectionOptions options;

      public ConnectionTarget(Device device, Description description, String channel, ConnectionOptions options) {
         this.device = device;
         this.description = description;
         this.channel = channel;
         this.options = options;
      }

      public String getChannel() {
         return this.channel;
      }

      public Device getDevice() {
         return this.device;
      }

      public ConnectionOptions getOptions() {
         return this.options;
      }

      public Description getDescription() {
         return this.description;
      }
   }

   public interface ResponseHandler {
      boolean handleResponse(Object response) throws TException;

      void onErrorCode(int errorCode) throws ConnectionException;
   }

   public interface ConnectionCallback {
      void onSuccess(Object client) throws TException;

      void onFailure(int errorCode) throws ConnectionException;
   }
}
