/*
 * Runs a Thrift server that registers a list of service and callback processors with a registry,
 * opens a server transport per allowed internal channel and serves accepted connections on one
 * shared task pool. The constructor works out each processor's channels and sizes the pool. start
 * then initializes the pool and processors and registers everything, which fills the listener
 * list. It dispatches one ServerTransportListener per transport, and each listener turns every
 * accepted client into a WorkerProcess that loops the processor. A one-per-remote-device policy
 * from the settings store can make a newer connection from a device close that device's older one.
 * stopServer deregisters, interrupts the listeners and leaves pool shutdown to finishStop.
 */
package calbedor.server;


import app.discovery2.Description;
import app.discovery2.DescriptionFilter;
import app.discovery2.DeviceCallback;
import app.discovery2.WhisperlinkService;
import app.errors.ContextException;
import app.lifecycle.Lifecycle;
import app.platform.PlatformManager;
import app.platform.SettingsStore;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import app.rpc.server.AbstractServer;
import org.apache.thrift.transport.TServerTransport;
import app.io.Transport;
import org.apache.thrift.transport.TTransportException;
import app.transport.InMemoryTransport;
import app.transport.InternalChannelFactory;
import app.transport.RejectingServerTransport;
import app.transport.TransportManager;
import app.transport.WhisperLinkServerTransport;
import app.transport.WhisperLinkTransport;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.StringUtil;
import app.util.TaskExecutor;
import app.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class TransportServer extends AbstractServer implements Executor, Lifecycle {

   /**
    * ServerTransportListener tasks; initListeners creates a fresh list on each start,
    * createTransports and getOrCreateDirectTransport add to it, and stopServer sets it to null, so
    * readers under the server lock check for null first.
    */
   public List listeners;
   /**
    * Volatile because the accept loops and workers read it on pool threads while stopServer writes
    * it on the caller's thread.
    */
   public volatile boolean stopped;
   /**
    * Processors from the config in registration order; the constructor iterates it, so it must be
    * non-null at construction.
    */
   public final List services;
   /**
    * Sids served in memory rather than by a listening transport; created lazily and emptied on
    * stop, which also removes their in-memory entries.
    */
   public List cachedServiceIds;
   /**
    * Runs the listener tasks, the per-connection workers and anything passed to execute, so a full
    * pool can reject a new connection.
    */
   public final TaskExecutor threadPool;
   /**
    * serviceId to (channel id to ChannelEntry); only getOrCreateDirectTransport adds to it through
    * addChannel, and stopServer clears it.
    */
   public Map channelMap;
   /**
    * Never below the number of supported channels plus one; see the constructor.
    */
   public final int threadCount;
   /**
    * Holds the request a WorkerProcess is serving on the current thread; it is set before the
    * processor loop and removed in the worker's finally block.
    */
   public static ThreadLocal currentMessage = new ThreadLocal();
   /**
    * Filled by countSupportedChannels in the constructor and read by registerServices, so
    * registration uses the channel list computed at construction.
    */
   public final Map supportedChannels;
   /**
    * Iterating a synchronized list needs its own lock, which logConnections takes; entries are
    * added and removed by workers.
    */
   public List connectionInfos = Collections.synchronizedList(new ArrayList<ConnectionInfo>());
   /**
    * Static, so it maps worker threads to their requests across every server instance in the
    * process.
    */
   public static Map connections = Collections.synchronizedMap(new HashMap());
   /**
    * Service ids whose listeners enforce one connection per remote device; updateActiveServices
    * replaces the whole set rather than changing it in place.
    */
   public Set activeServices = new HashSet();

   /**
    * Passed to the settings store when start reads the policy, so a later change of that value
    * re-runs updateActiveServices.
    */
   public SettingsStore.Listener policyListener = new SettingsStore.Listener() {
      public void onChanged(SettingsStore.Scope scope, String value) {
         TransportServer.this.updateActiveServices(value);
      }
   };

   /**
    * Returns null on any thread that is not currently running a WorkerProcess.
    */
   public static Transport getCurrentMessage() {
      return (Transport)currentMessage.get();
   }

   /**
    * Opens its own registrar session and releases it after the loop; any processor that is not a
    * ServiceEndpoint is cast to CallbackProcessor.
    */
   public final void deregisterAll() throws ContextException {
      Log.debug("WPServer", "Deregistering " + this);
      Connection context = this.getContext();
      WhisperlinkService registry = this.getRegistry(context);
      Iterator iterator = this.services.iterator();

      while(iterator.hasNext()) {
         ServiceProcessor processor = (ServiceProcessor)iterator.next();
         if (processor instanceof ServiceEndpoint) {
            this.deregisterService((ServiceEndpoint)processor, registry);
         } else {
            this.deregisterCallback((CallbackProcessor)processor, registry);
         }
      }

      this.releaseContext(context);
   }

   /**
    * Skipped when the processor has no callback or no callback service, so deregistering a
    * callback that never registered does nothing.
    */
   public void deregisterCallback(CallbackProcessor processor, WhisperlinkService registry) {
      DeviceCallback callback = processor.getDeviceCallback();
      if (callback != null && callback.getCallbackService() != null) {
         Log.debug("WPServer", "Deregistering callback=" + callback.getCallbackService().getSid() + " " + this + " " + registry);
         registry.deregisterCallback(callback);
      }

   }

   /**
    * The callback name is the platform name, plus an underscore and the suffix when the suffix is
    * not blank, e.g. platform "tv" with suffix "a" gives "tv_a"; the registry's channel id is
    * stored back on the processor.
    */
   public void registerCallback(CallbackProcessor processor, WhisperlinkService registry, String channel) {
      Description description = processor.getDescription();
      String suffix = processor.getSuffix();
      String callbackName = PlatformManager.getCurrentInstance().getPlatformName() + (StringUtil.isBlank(suffix) ? "" : "_" + suffix);
      String channelId = registry.createCallbackChannel(callbackName, channel, description.accessLevel, description.version, description.security);
      processor.setChannelId(channelId);
   }

   /**
    * Skipped when the endpoint has no description.
    */
   public void deregisterService(ServiceEndpoint endpoint, WhisperlinkService registry) {
      Description description = endpoint.getDescription();
      if (description != null) {
         Log.debug("WPServer", "Deregistering service=" + description.getSid() + " " + this + " " + registry);
         registry.deregisterService(description);
      }

   }

   /**
    * The endpoint registers itself with the full channel list, unlike callbacks, which get only
    * the first channel.
    */
   public void registerService(ServiceEndpoint endpoint, WhisperlinkService registry, List channels) {
      endpoint.register(registry, channels);
   }

   /**
    * Matches the exact runtime class, so a subclass of processorClass is not found; returns the
    * first match or null.
    */
   public ServiceProcessor findServiceByClass(Class processorClass) {
      Iterator iterator = this.services.iterator();

      ServiceProcessor processor;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         processor = (ServiceProcessor)iterator.next();
      } while(processor.getClass() != processorClass);

      return processor;
   }

   /**
    * Callbacks are matched by their callback service sid and services by their description sid;
    * processors whose id is null are skipped, and the first match wins.
    */
   public ServiceProcessor findServiceById(String serviceId) {
      Iterator iterator = this.services.iterator();

      while(true) {
         ServiceProcessor processor;
         String id;
         do {
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               processor = (ServiceProcessor)iterator.next();
               if (processor instanceof CallbackProcessor) {
                  CallbackProcessor callbackProcessor = (CallbackProcessor)processor;
                  DeviceCallback callback = callbackProcessor.getDeviceCallback();
                  id = callback != null ? callback.callbackService.sid : null;
               } else {
                  id = processor.getDescription().sid;
               }
            } while(id == null);
         } while(!id.equals(serviceId));

         return processor;
      }
   }

   /**
    * Returns null when the service or the channel has no entry; secondary picks which of the
    * entry's two bindings is read.
    */
   public final TServerTransport getTransport(String serviceId, String channel, boolean secondary) {
      Map channels = (Map)this.channelMap.get(serviceId);
      if (channels == null) {
         return null;
      } else {
         ChannelEntry entry = (ChannelEntry)channels.get(channel);
         if (entry == null) {
            return null;
         } else {
            return secondary ? entry.getSecondary().getTransport() : entry.getPrimary().getTransport();
         }
      }
   }

   /**
    * Both the thread count and the channel lists depend on config.services, so the config must
    * carry its processors before the server is built.
    */
   public TransportServer(TransportServer.ServerConfig config) {
      super(config);
      this.services = config.services;
      this.supportedChannels = new HashMap();
      this.threadPool = new TaskExecutor("WPServer_" + config.serverName);
      int maxThreads = config.threadCount;
      // Also fills supportedChannels as a side effect.
      int minThreads = this.countSupportedChannels();
      // registerServices can create at most one listener task per supported channel, so the extra
      // thread leaves room for at least one worker beside them.
      minThreads += 1;
      // The larger of the configured and required counts wins, e.g. 6 channels need 7; a config of
      // 20 gives 20, a config of 5 gives 7.
      this.threadCount = maxThreads > minThreads ? maxThreads : minThreads;
      if (this.threadCount <= 0) {
         throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + this.threadCount + ". Min threads required :" + minThreads + ". Max threads required :" + maxThreads);
      } else {
         this.channelMap = new HashMap();
         // Registers this server with the platform manager as a Lifecycle listener.
         PlatformManager.getCurrentInstance().addListener(this);
      }
   }

   /**
    * The session's client is used as the registry for registration and deregistration.
    */
   public WhisperlinkService getRegistry(Connection context) {
      return (WhisperlinkService)context.getClient();
   }

   /**
    * Must run before registerServices, since createTransports adds to the list made here and
    * workers need the pool sized here.
    */
   public final void initListeners() {
      this.listeners = new ArrayList();
      this.threadPool.initializeWith(this.threadCount, null, true);
      if (this.services != null) {
         Iterator iterator = this.services.iterator();

         while(iterator.hasNext()) {
            ServiceProcessor processor = (ServiceProcessor)iterator.next();
            processor.initialize();
         }
      }

   }

   /**
    * Called from a listener's own thread when its accept loop ends; synchronized so it cannot run
    * while stopServer nulls the listener list.
    */
   public final synchronized void onTransportExit(TransportServer.ServerTransportListener exited) {
      Log.debug("WPServer", "TServerTransport Exited :" + exited.serviceId + ". Server stopped? :" + this.stopped + ". Restart On Exit? :" + this.isRestartOnExit());
      // isRestartOnExit returns false here, so the restart path runs only in a subclass that
      // overrides it.
      if (!this.stopped && this.isRestartOnExit() && this.listeners != null) {
         this.listeners.remove(exited);
         Iterator iterator = this.services.iterator();

         while(iterator.hasNext()) {
            ServiceProcessor processor = (ServiceProcessor)iterator.next();
            Description description = processor.getDescription();
            if (description != null && !StringUtil.isBlank(description.sid) && description.sid.equals(exited.serviceId)) {
               // The replacement is built on the same channel from the processor's current
               // description, then added and dispatched like a listener from start.
               TransportServer.ServerTransportListener restarted = this.createTransport(processor, exited.channelId, description);
               if (restarted != null) {
                  this.listeners.add(restarted);
                  Log.debug("WPServer", "Attempting a restart of the service since restartOnFailure is set :" + exited.serviceId);
                  this.threadPool.dispatch(restarted);
               }
            }
         }

      }
   }

   /**
    * Each caller pairs this with releaseContext on every exit path it takes.
    */
   public Connection getContext() throws ContextException {
      return WhisperLinkUtil.openRegistrarSession();
   }

   /**
    * Totals the channel ids allowed for each processor; a null processor is skipped with a
    * warning, and a processor whose lookup throws is logged and gets no entry in
    * supportedChannels.
    */
   public final int countSupportedChannels() {
      InternalChannelFactory[] factories = TransportManager.getInstance().getInternalFactories();
      TransportManager manager = TransportManager.getInstance();
      int total = 0;
      Iterator iterator = this.services.iterator();

      while(true) {
         while(iterator.hasNext()) {
            ServiceProcessor processor = (ServiceProcessor)iterator.next();
            if (processor == null) {
               Log.warning("WPServer", "service/callback is null");
            } else {
               try {
                  ArrayList channels = this.getSupportedChannels(processor, manager, factories);
                  Log.debug("WPServer", "Looking at processor :" + processor + ": supported channels :" + channels);
                  total += channels != null ? channels.size() : 0;
                  this.supportedChannels.put(processor, channels);
               } catch (Exception e) {
                  Log.errorWithError("WPServer", "Failed to Register Processor", e);
               }
            }
         }

         Log.debug("WPServer", "Total supported channels :" + total);
         return total;
      }
   }

   /**
    * Holds the list's lock for the whole walk so workers cannot add or remove entries
    * mid-iteration.
    */
   public final void logConnections(String reason) {
      synchronized(this.connectionInfos) {
         StringBuilder builder = new StringBuilder("ConnectionInfos: " + reason);
         Iterator iterator = this.connectionInfos.iterator();

         while(iterator.hasNext()) {
            ConnectionInfo info = (ConnectionInfo)iterator.next();
            builder.append("\n");
            builder.append(info.toString());
         }

         Log.info("WPServer", builder.toString());
      }
   }

   /**
    * Registers every processor in list order. Services open their transports before registering;
    * callbacks must register first because the callback service description used by
    * createTransports exists only afterwards. On the first failure the earlier processors are
    * rolled back, the context is released and TException is thrown.
    */
   public final void registerServices() throws TException {
      Connection context = this.getContext();
      WhisperlinkService registry = this.getRegistry(context);
      ArrayList registered = new ArrayList();
      Iterator iterator = this.services.iterator();

      while(iterator.hasNext()) {
         ServiceProcessor processor = (ServiceProcessor)iterator.next();
         if (processor == null) {
            Log.warning("WPServer", "service/callback is null");
         } else {
            try {
               // The list computed in the constructor; callbacks read its first element, so an
               // empty list throws here and triggers the rollback below.
               List channels = (List)this.supportedChannels.get(processor);
               if (processor instanceof ServiceEndpoint) {
                  Log.debug("WPServer", "Registering service=" + processor.getDescription().getSid() + " " + this + " " + registry);
                  this.createTransports(processor, channels, processor.getDescription());
                  this.registerService((ServiceEndpoint)processor, registry, channels);
               } else {
                  this.registerCallback((CallbackProcessor)processor, registry, (String)channels.get(0));
                  Log.debug("WPServer", "Registered callback=" + ((CallbackProcessor)processor).getDeviceCallback().getCallbackService().getSid() + " " + this + " " + registry);
                  this.createTransports(processor, channels, ((CallbackProcessor)processor).getDeviceCallback().callbackService);
               }

               // Added only after full success, so the rollback deregisters earlier processors and
               // never the one that just failed.
               registered.add(processor);
            } catch (Exception e) {
               Log.errorWithError("WPServer", "Failed to register " + (processor instanceof ServiceEndpoint ? "service" : "callback"), e);
               Iterator rollback = registered.iterator();

               while(rollback.hasNext()) {
                  ServiceProcessor done = (ServiceProcessor)rollback.next();
                  if (done instanceof ServiceEndpoint) {
                     this.deregisterService((ServiceEndpoint)done, registry);
                  } else {
                     this.deregisterCallback((CallbackProcessor)done, registry);
                  }
               }

               this.releaseContext(context);
               throw new TException("Failed to register processor", e);
            }
         }
      }

      this.releaseContext(context);
   }

   /**
    * Read by onTransportExit to decide whether a listener that exits is replaced.
    */
   public boolean isRestartOnExit() {
      return false;
   }

   /**
    * Synchronized so two direct-connection requests for the same service and channel share one
    * external transport instead of each opening one.
    */
   public final synchronized TServerTransport getOrCreateDirectTransport(String serviceId, String channel, boolean secondary) {
      TServerTransport existing = this.getTransport(serviceId, channel, secondary);
      if (existing != null) {
         return existing;
      } else {
         Log.debug("WPServer", "Creating external server transport for direct application connection");
         // secondary selects the passthrough variant of the external transport, as decided by
         // writeDirectConnectionInfo.
         TServerTransport external = TransportManager.getInstance().openExternalTransport(channel, secondary);
         TransportServer.ServerTransportListener listener = new TransportServer.ServerTransportListener(external, serviceId, channel);
         this.addChannel(external, listener, serviceId, channel, secondary);
         this.listeners.add(listener);
         // Dispatches the listener just appended, so the new external transport starts accepting
         // at once.
         this.threadPool.dispatch((TaskExecutor.Task)this.listeners.get(this.listeners.size() - 1));
         return external;
      }
   }

   /**
    * Acts only on WhisperLink requests flagged as direct application connections; other clients
    * pass through untouched.
    */
   public final void writeDirectConnectionInfo(Transport client, String serviceId) throws TransportServer.ServerException {
      if (client instanceof WhisperLinkTransport) {
         WhisperLinkTransport request = (WhisperLinkTransport)client;
         if (request.isDirectAppConn()) {
            String channel = request.getChannel();
            boolean passthrough = false;
            String connectionInfo = null;
            // Passthrough follows the security of the local device's description for this service;
            // with no description found it stays false.
            Description description = WhisperLinkUtil.findDescription(new DescriptionFilter(serviceId, WhisperLinkUtil.getLocalDevice(false)));
            if (description != null) {
               passthrough = WhisperLinkUtil.isPassthroughType(description.security);
            }

            try {
               WhisperLinkServerTransport serverTransport = (WhisperLinkServerTransport)this.getOrCreateDirectTransport(serviceId, channel, passthrough);
               connectionInfo = TransportManager.getInstance().getChannelFactory(channel).describe(serverTransport.getDelegate(), passthrough);
            } catch (Exception e) {
               // Wrapped as ServerException so the accept loop answers this client with 507
               // instead of 500.
               throw new TransportServer.ServerException("Failed to get direct connection information", e);
            }

            Log.info("WPServer", "Direct connection info: " + connectionInfo);
            request.setAppConnInfo(connectionInfo);
         }
      }
   }

   /**
    * The policy value is turned by the settings store into a set of service ids; an equal set
    * leaves listeners untouched.
    */
   public final void updateActiveServices(String policy) {
      SettingsStore settingsStore = PlatformManager.getCurrentInstance().getSettingsStore();
      Set serviceIds = settingsStore.getKeys(policy);
      Log.info("WPServer", "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + this.activeServices + " new services=" + serviceIds);
      if (!serviceIds.equals(this.activeServices)) {
         this.activeServices = serviceIds;
         // Taken so the listener list is not nulled by stopServer while each listener re-reads
         // activeServices.
         synchronized(this) {
            if (this.listeners != null) {
               Iterator iterator = this.listeners.iterator();

               while(iterator.hasNext()) {
                  TransportServer.ServerTransportListener listener = (TransportServer.ServerTransportListener)iterator.next();
                  listener.refreshPolicy();
               }
            }

         }
      }
   }

   /**
    * A second call while running returns at once; stopped is cleared first so the new accept loops
    * do not exit immediately.
    */
   public synchronized void start() throws TException {
      if (this.isRunning()) {
         return;
      }
      this.stopped = false;
      this.setRunning(true);
      this.initListeners();

      try {
         this.registerServices();
      } catch (RuntimeException e) {
         this.stop();
         throw e;
      } catch (TException e) {
         this.stop();
         throw e;
      }

      SettingsStore settingsStore = PlatformManager.getCurrentInstance().getSettingsStore();
      // Reads the policy with a default value and hands over policyListener, so the current value
      // applies now and later changes arrive through the listener.
      this.updateActiveServices(settingsStore.getValue(SettingsStore.Scope.AppLocal, "calbedor.conn_policy_one_per_remote_device", "{\"serviceIds\": [\"amzn.aiv.messaging\"]}", this.policyListener));

      // Every listener goes to the pool; one rejection records a metric and fails start with a
      // RuntimeException.
      for(int index = 0; index < this.listeners.size(); ++index) {
         try {
            this.threadPool.dispatch((TaskExecutor.Task)this.listeners.get(index));
         } catch (RejectedExecutionException e) {
            String serviceId = ((TransportServer.ServerTransportListener)this.listeners.get(index)).serviceId;
            // Callback ids are reported under the platform name rather than the generated callback
            // id.
            Log.metric(null, "SERVER_START_FAILURE_" + (WhisperLinkUtil.isCallbackName(serviceId) ? PlatformManager.getInstance().getPlatformName() : serviceId), Log.LogHandler.MetricType.COUNTER, 1.0D);
            Log.error("WPServer", "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage());
            this.logConnections("start(): RejectedExecutionException");
            throw new RuntimeException("Failed to start listener as the thread pool is full.");
         }
      }

      // Processors are started only after all listeners are dispatched.
      Iterator iterator = this.services.iterator();

      while(iterator.hasNext()) {
         ServiceProcessor processor = (ServiceProcessor)iterator.next();
         processor.start();
      }

   }

   /**
    * Asks for a 10 s graceful wait with a 20 s cap and does not wait for the pool to finish.
    */
   public synchronized void stop() {
      this.stopWithTimeouts(10000L, 20000L, false);
   }

   public synchronized void stopWithTimeouts(long timeout, long maxTimeout, boolean synchronous) {
      this.stopServer(timeout, maxTimeout, synchronous, true);
   }

   /**
    * Returns at once if the server is not running or stop already ran, so repeated calls do
    * nothing.
    */
   public final synchronized void stopServer(long timeout, long maxTimeout, boolean synchronous, boolean deregister) {
      if (!this.isRunning()) {
         return;
      }
      if (this.stopped) {
         return;
      }
      SettingsStore settingsStore = PlatformManager.getCurrentInstance().getSettingsStore();
      settingsStore.subscribe(SettingsStore.Scope.AppLocal, "calbedor.conn_policy_one_per_remote_device", this.policyListener);
      if (deregister) {
         try {
            Log.debug("WPServer", "stopping WPServer " + this);
            this.deregisterAll();
         } catch (TException e) {
            Log.warningWithError("WPServer", "Failed to deregister services. " + this, e);
         }
      }

      this.clearCachedServices();
      // Set before the listeners are interrupted, so the accept exceptions caused by the interrupt
      // end each loop without counting as failures.
      this.stopped = true;
      if (this.listeners != null) {
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            TransportServer.ServerTransportListener listener = (TransportServer.ServerTransportListener)iterator.next();

            try {
               // Each listener interrupts its transport and closes its workers; a failure is
               // logged so the remaining listeners are still stopped.
               listener.onCompleted();
            } catch (Exception e) {
               Log.warningWithError("WPServer", "Problem interrupting server transport. " + this, e);
            }
         }

         this.listeners = null;
      }

      this.channelMap.clear();
      final long effectiveMaxTimeout;
      // A negative cap falls back to 20 s, and a timeout that is negative or above the cap becomes
      // half the cap, e.g. timeout 30000 with cap -5 gives cap 20000 and timeout 10000.
      if (maxTimeout < 0L) {
         effectiveMaxTimeout = 20000L;
      } else {
         effectiveMaxTimeout = maxTimeout;
      }

      final long effectiveTimeout;
      if (timeout >= 0L && timeout <= effectiveMaxTimeout) {
         effectiveTimeout = timeout;
      } else {
         effectiveTimeout = effectiveMaxTimeout / 2L;
      }

      // Asynchronous stops run finishStop on a named thread so the caller does not block during
      // pool shutdown.
      if (synchronous) {
         this.finishStop(effectiveTimeout, effectiveMaxTimeout);
      } else {
         ThreadUtils.executeNamed("WPServer_Stop", new Runnable() {
            @Override
            public void run() {
               TransportServer.this.finishStop(effectiveTimeout, effectiveMaxTimeout);
            }
         });
      }

   }

   /**
    * DENY and ALLOW decide directly; any other policy allows only the factory whose id is the
    * platform's implementation name, or every factory when no internal factory carries that name.
    */
   public final boolean isAllowed(InternalChannelFactory factory, ServiceProcessor.Policy policy) {
      if (policy == ServiceProcessor.Policy.DENY) {
         return false;
      } else if (policy == ServiceProcessor.Policy.ALLOW) {
         return true;
      } else {
         String implementation = PlatformManager.getCurrentInstance().getImplementationName();
         if (TransportManager.getInstance().getInternalFactory(implementation) == null) {
            return true;
         } else {
            return factory.getId().equals(implementation);
         }
      }
   }

   /**
    * The pool is shut down before running is cleared, so threads waiting on the server monitor
    * wake only after workers have had their time.
    */
   public final void finishStop(long timeout, long maxTimeout) {
      this.threadPool.shutdown(timeout, maxTimeout);
      synchronized(this) {
         this.setRunning(false);
         this.notifyAll();
      }

      Log.debug("WPServer", "WPServer stopped, notifying listeners. " + this);
      Iterator iterator = this.services.iterator();

      while(iterator.hasNext()) {
         ServiceProcessor processor = (ServiceProcessor)iterator.next();

         try {
            // Each processor's exception is logged so the remaining processors still get onStop.
            processor.onStop();
         } catch (Exception e) {
            Log.warningWithError("WPServer", "Processor exception when handling server stop notification. " + this, e);
         }
      }

   }

   /**
    * Lets the server serve as an Executor on the same pool; a rejection is logged and rethrown to
    * the caller.
    */
   @Override
   public void execute(Runnable runnable) {
      try {
         this.threadPool.executeNamed("execute", runnable);
      } catch (RejectedExecutionException e) {
         Log.errorWithError("WPServer", "Thread pool full.", e);
         throw e;
      }
   }

   /**
    * Duplicates are kept; clearCachedServices removes each occurrence's entry.
    */
   public final void addCachedServiceId(String serviceId) {
      if (this.cachedServiceIds == null) {
         this.cachedServiceIds = new ArrayList();
      }

      this.cachedServiceIds.add(serviceId);
   }

   /**
    * Keeps the order of the factories array, which decides which channel a callback registers on.
    */
   public final ArrayList getSupportedChannels(ServiceProcessor processor, TransportManager manager, InternalChannelFactory[] factories) {
      ArrayList channels = new ArrayList();
      InternalChannelFactory[] candidates = factories;
      int count = factories.length;

      for(int index = 0; index < count; ++index) {
         InternalChannelFactory factory = candidates[index];
         ServiceProcessor.Policy policy = processor.getPolicy(factory);
         if (this.isAllowed(factory, policy)) {
            Log.debug("WPServer", "Adding " + factory.getId() + " for " + processor.toString());
            channels.add(factory.getId());
         }
      }

      return channels;
   }

   /**
    * Creates the per-service map and the channel entry when missing; a later call for the same
    * slot replaces the earlier binding.
    */
   public final void addChannel(TServerTransport transport, TransportServer.ServerTransportListener listener, String serviceId, String channel, boolean secondary) {
      Map channels = (Map)this.channelMap.get(serviceId);
      if (channels == null) {
         channels = new HashMap();
         this.channelMap.put(serviceId, channels);
      }

      TransportServer.ChannelEntry entry = (TransportServer.ChannelEntry)channels.get(channel);
      if (entry == null) {
         Log.debug("WPServer", "Map for channel :" + channel + " not already present");
         entry = new TransportServer.ChannelEntry();
         channels.put(channel, entry);
      }

      if (secondary) {
         entry.setSecondary(new TransportServer.TransportBinding(transport, listener));
      } else {
         entry.setPrimary(new TransportServer.TransportBinding(transport, listener));
      }

   }

   /**
    * Removes the in-memory entries createTransport added, then empties the list for the next
    * start.
    */
   public final void clearCachedServices() {
      if (this.cachedServiceIds != null) {
         Iterator iterator = this.cachedServiceIds.iterator();

         while(iterator.hasNext()) {
            String serviceId = (String)iterator.next();
            InMemoryTransport.removeEntry(serviceId);
         }

         this.cachedServiceIds.clear();
      }

   }

   /**
    * Closes the registrar session opened by getContext.
    */
   public void releaseContext(Connection context) {
      context.close();
   }

   /**
    * Returns a listener for a normal transport. A RejectingServerTransport means the service is
    * served in memory: its sid is recorded so stop can remove the entry, and null is returned. A
    * TTransportException is logged and also gives null.
    */
   public final TransportServer.ServerTransportListener createTransport(ServiceProcessor processor, String channel, Description description) {
      try {
         TransportManager manager = TransportManager.getInstance();
         InternalChannelFactory factory = manager.getInternalFactory(channel);
         TServerTransport serverTransport = manager.wrapInternalTransport(description, factory, processor.getSerializer());
         if (!(serverTransport instanceof RejectingServerTransport)) {
            Log.debug("WPServer", "server transport, sid=" + description.sid);
            return new TransportServer.ServerTransportListener(serverTransport, description.sid, channel);
         }

         // served in memory instead of by a listening transport
         Log.debug("WPServer", "cache transport, sid=" + description.sid);
         this.addCachedServiceId(description.sid);
         InMemoryTransport.putEntry(description.sid, processor.getRegistryKey());
      } catch (TTransportException e) {
         Log.error("WPServer", "Failed to load a transport: " + channel + " for service: " + (processor.getDescription() == null ? processor.toString() : processor.getDescription().sid));
      }

      return null;
   }

   /**
    * Requires initListeners to have created the listener list; channels that yield no listener are
    * skipped.
    */
   public final void createTransports(ServiceProcessor processor, List channels, Description description) {

      Iterator iterator = channels.iterator();

      while(iterator.hasNext()) {
         String channel = (String)iterator.next();
         TransportServer.ServerTransportListener listener = this.createTransport(processor, channel, description);
         if (listener != null) {
            this.listeners.add(listener);
         }
      }

   }

   /**
    * Pairs a server transport with the listener accepting on it; both must be non-null.
    */
   public static class TransportBinding {
      public final TServerTransport transport;
      public final TransportServer.ServerTransportListener listener;

      public TransportBinding(TServerTransport transport, TransportServer.ServerTransportListener listener) {
         if (transport != null && listener != null) {
            this.transport = transport;
            this.listener = listener;
         } else {
            throw new IllegalArgumentException("Params cannot be null");
         }
      }

      public TServerTransport getTransport() {
         return this.transport;
      }
   }

   /**
    * Holds up to two bindings for one service and channel: the primary for secondary=false and the
    * secondary for secondary=true.
    */
   public static class ChannelEntry {
      public TransportServer.TransportBinding primary;
      public TransportServer.TransportBinding secondary;

      public TransportServer.TransportBinding getSecondary() {
         return this.secondary;
      }

      public TransportServer.TransportBinding getPrimary() {
         return this.primary;
      }

      public void setSecondary(TransportServer.TransportBinding binding) {
         this.secondary = binding;
      }

      public void setPrimary(TransportServer.TransportBinding binding) {
         this.primary = binding;
      }
   }

   /**
    * Accept loop for one service on one channel; it owns its transport and the workers it spawns,
    * and applies the one-per-device policy to them.
    */
   public class ServerTransportListener extends TaskExecutor.Task {
      public TServerTransport transport;
      public final String serviceId;
      public final String channelId;
      /**
       * Guards transport while doRun closes and nulls it and onCompleted waits on it.
       */
      public final Object stopLock = new Object();
      /**
       * Device uuid to the worker currently serving it; non-null only while onePerDevice is
       * enabled.
       */
      public Map activeRequests = null;
      public final Object mapLock = new Object();
      /**
       * Copy-on-write so onCompleted can walk the workers while finishing workers remove
       * themselves.
       */
      public List workers = new CopyOnWriteArrayList();
      /**
       * queueWorker waits on this and finishing workers notify it.
       */
      public final Object retryLock = new Object();
      /**
       * Requests from this device's own uuid are never subject to the one-per-device rule.
       */
      public final String uuid = WhisperLinkUtil.getLocalUuid();

      public boolean onePerDevice = false;

      public ServerTransportListener(TServerTransport transport, String serviceId, String channelId) {
         super("svr_" + serviceId + "_" + channelId, null);
         this.transport = transport;
         this.serviceId = serviceId;
         this.channelId = channelId;
      }

      /**
       * A failed listen ends the task without calling onTransportExit, so that listener is not
       * restarted.
       */
      @Override
      public void doRun() {
         Log.debug("WPServer", "Running transport listener for: " + this.serviceId);
         this.refreshPolicy();

         try {
            this.transport.listen();
         } catch (TTransportException e) {
            Log.errorWithError("WPServer", "Error occurred during listening.", e);
            Log.debug("WPServer", "Exiting transport listener: " + this.serviceId);
            return;
         }

         try {
            int failureCount = 0;

            while(!TransportServer.this.stopped) {
               Transport client = null;
               // set when the accepted client is not handed to a worker and must be closed here
               boolean closeClient = false;

               try {
                  client = (Transport) this.transport.accept();
                  // If no processor has this id, the resulting NullPointerException goes to the
                  // generic handler and the client gets 500.
                  TProcessor processor = TransportServer.this.findServiceById(this.serviceId).getProcessor();
                  TransportServer.this.writeDirectConnectionInfo(client, this.serviceId);
                  if (client != null && processor != null) {
                     TransportServer.ServerTransportListener.WorkerProcess worker = new TransportServer.ServerTransportListener.WorkerProcess(this.serviceId, client, processor);
                     // When an older worker for the same device was just closed, dispatch retries
                     // through queueWorker because its thread may free up shortly.
                     if (this.enforceOnePerRemoteDevice(worker)) {
                        this.queueWorker(worker);
                     } else {
                        TransportServer.this.threadPool.dispatch(worker);
                     }

                     // The worker is tracked so onCompleted can still close its request.
                     this.workers.add(worker);
                  }
               } catch (RejectedExecutionException e) {
                  // A pool rejection answers WhisperLink clients with 503 and closes the
                  // connection.
                  Log.error("WPServer", "Failed to execute connection, too many connections active. sid=" + this.serviceId + " Error Message :" + e.getMessage());
                  if (client instanceof WhisperLinkTransport) {
                     ((WhisperLinkTransport)client).setResponseCode(503);
                  }

                  closeClient = true;
                  TransportServer.this.logConnections("doRun(): RejectedExecutionException");
               } catch (Exception e) {
                  if (client instanceof WhisperLinkTransport) {
                     if (e instanceof TransportServer.ServerException) {
                        ((WhisperLinkTransport)client).setResponseCode(507);
                     } else {
                        ((WhisperLinkTransport)client).setResponseCode(500);
                     }
                  }

                  closeClient = true;
                  if (!TransportServer.this.stopped) {
                     // Failures are counted over the listener's lifetime; the eleventh one ends
                     // the loop.
                     ++failureCount;
                     Log.warningWithError("WPServer", "Transport error occurred during acceptance of message. #Failure :" + failureCount, e);
                  }

                  if (failureCount > 10) {
                     Log.warning("WPServer", "Failure :" + failureCount + " exceeded max retries at :10. Stopping server.");
                     break;
                  }
               } finally {
                  if (client != null && closeClient) {
                     client.close();
                  }

               }
            }
         } finally {
            // The transport is nulled under stopLock and waiters are notified, so onCompleted
            // stops waiting as soon as the loop has closed it.
            this.transport.close();
            synchronized(this.stopLock) {
               this.transport = null;
               this.stopLock.notifyAll();
            }
         }

         Log.debug("WPServer", "Exiting transport listener: " + this.serviceId);
         TransportServer.this.onTransportExit(this);
      }

      @Override
      public void onCompleted() {
         Iterator iterator;
         synchronized(this.stopLock) {
            if (this.transport != null) {
               this.transport.interrupt();

               try {
                  this.stopLock.wait(6666L);
               } catch (InterruptedException e) {
                  Log.errorWithError("WPServer", "Exception when waiting for server transport to interrupt", e);
               }
            }

            iterator = this.workers.iterator();

            while(iterator.hasNext()) {
               TransportServer.ServerTransportListener.WorkerProcess worker = (TransportServer.ServerTransportListener.WorkerProcess)iterator.next();
               Log.debug("WPServer", worker + " is interrupted");
               worker.onCompleted();
            }

         }
      }

      /**
       * Removes the device entry only if it still points to this worker, so a worker closed by a
       * newer connection from the same device does not evict the newer one.
       */
      public final void removeWorker(TransportServer.ServerTransportListener.WorkerProcess worker) {
         WhisperLinkTransport request = this.getSupportedRequest(worker);
         if (request != null) {
            synchronized(this.mapLock) {
               if (this.activeRequests != null && worker == this.activeRequests.get(request.getDeviceUuid())) {
                  this.activeRequests.remove(request.getDeviceUuid());
               }

            }
         }
      }

      /**
       * Records this worker as the device's current one; if another was already recorded, that
       * one's request is closed and true is returned so the caller dispatches with retries.
       */
      public final boolean enforceOnePerRemoteDevice(TransportServer.ServerTransportListener.WorkerProcess worker) {
         WhisperLinkTransport request = this.getSupportedRequest(worker);
         if (request != null) {
            TransportServer.ServerTransportListener.WorkerProcess previous;
            synchronized(this.mapLock) {
               previous = this.activeRequests != null ? (TransportServer.ServerTransportListener.WorkerProcess)this.activeRequests.put(request.getDeviceUuid(), worker) : null;
            }

            if (previous != null) {
               WhisperLinkTransport previousRequest = (WhisperLinkTransport)previous.getRequest();
               Log.metric(null, "ONE_PER_REMOTE_DEVICE_" + this.serviceId, Log.LogHandler.MetricType.COUNTER, 1.0D);
               Log.debug("WPServer", String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", previousRequest.getDeviceUuid(), this.serviceId, previousRequest.getConnectionId(), previousRequest.getChannel()));
               previous.onCompleted();
               return true;
            }
         }

         return false;
      }

      /**
       * Tries up to 5 dispatches, waiting up to 500 ms between them on retryLock; a finishing
       * worker calls notifyPolicyChange, which wakes this wait early. The fifth rejection is
       * thrown, so the accept loop answers and closes the client.
       */
      public final void queueWorker(TransportServer.ServerTransportListener.WorkerProcess worker) {
         for(int attempt = 0; attempt < 5; ++attempt) {
            try {
               TransportServer.this.threadPool.dispatch(worker);
               break;
            } catch (RejectedExecutionException e) {
               if (attempt == 4) {
                  throw e;
               }
               synchronized(this.retryLock) {
                  try {
                     this.retryLock.wait(500L);
                  } catch (InterruptedException ignored) {
                     ;
                  }
               }
            }
         }

      }

      /**
       * Returns null when the policy is off, the request is not WhisperLink, or the request comes
       * from the local device.
       */
      public final WhisperLinkTransport getSupportedRequest(TransportServer.ServerTransportListener.WorkerProcess worker) {
         if (this.onePerDevice) {
            Transport request = worker.getRequest();
            if (request instanceof WhisperLinkTransport) {
               WhisperLinkTransport whisperLinkRequest = (WhisperLinkTransport)request;
               if (!this.uuid.equals(whisperLinkRequest.getDeviceUuid())) {
                  return whisperLinkRequest;
               }
            }
         }

         return null;
      }

      /**
       * Wakes queueWorker only when the policy is on, since only then does anything wait on
       * retryLock.
       */
      public final void notifyPolicyChange() {
         if (this.onePerDevice) {
            synchronized(this.retryLock) {
               this.retryLock.notifyAll();
            }
         }

      }

      /**
       * Re-reads whether this listener's service is listed in the server's activeServices.
       */
      public void refreshPolicy() {
         this.setOnePerDevice(TransportServer.this.activeServices.contains(this.serviceId));
      }

      /**
       * Enabling starts with an empty device map; disabling drops it, so workers from before the
       * change are no longer tracked.
       */
      public final void setOnePerDevice(boolean enabled) {
         if (enabled != this.onePerDevice) {
            Log.info("WPServer", "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + enabled + " service Id: " + this.serviceId);
            this.onePerDevice = enabled;
            synchronized(this.mapLock) {
               if (enabled) {
                  this.activeRequests = new HashMap();
               } else {
                  this.activeRequests = null;
               }

            }
         }
      }

      /**
       * Serves one accepted connection on a pool thread until the processor stops, the server
       * stops or the connection fails.
       */
      public class WorkerProcess extends TaskExecutor.Task {
         public final Object workerLock = new Object();
         public final Transport request;
         public final TProcessor processor;

         public WorkerProcess(String name, Transport request, TProcessor processor) {
            super(name, null);
            this.request = request;
            this.processor = processor;
         }

         @Override
         public void doRun() {
            this.registerConnection();
            // Sending the accept response under workerLock keeps it from interleaving with
            // onCompleted closing the same request.
            synchronized(this.workerLock) {
               if (this.request instanceof WhisperLinkTransport) {
                  try {
                     if (this.request.isOpen()) {
                        ((WhisperLinkTransport)this.request).sendAcceptResponse();
                     }
                  } catch (TTransportException e) {
                     Log.errorWithError("WPServer", "Fail to flush the headers back", e);
                  }
               }
            }

            TransportServer.currentMessage.set(this.request);
            TransportServer.connections.put(Thread.currentThread(), this.request);
            Transport inputTransport = null;
            Transport outputTransport = null;

            try {
               inputTransport = TransportServer.this.inbound.adapt(this.request);
               outputTransport = TransportServer.this.outbound.adapt(this.request);
               TProtocol protocol = TransportServer.this.inputProtocolFactory.convert(inputTransport);
               // the output protocol is built but not used; one protocol serves both directions
               TransportServer.this.outputProtocolFactory.convert(outputTransport);
               // A WhisperLink request supplies its own protocol, which replaces the one built
               // from the adapted transport.
               if (this.request instanceof WhisperLinkTransport) {
                  protocol = ((WhisperLinkTransport)this.request).getProtocol();
               }

               TransportServer.this.prepareSession();

               // Each call handles one message; the loop ends when process returns false or the
               // server stops.
               do {
                  if (TransportServer.this.stopped) {
                     return;
                  }
               } while(this.processor.process(protocol, protocol));
            } catch (TTransportException e) {
               // Transport errors of types 4 and 5 end the worker quietly; other types are logged
               // as a dead client.
               if (e.getType() != 5 && e.getType() != 4) {
                  Log.warningWithError("WPServer", "Client " + this.request + " has died, closing silently.", e);
               }

               return;
            } catch (TException e) {
               Log.errorWithError("WPServer", "Thrift error occurred during processing of message.", e);
               return;
            } catch (Exception e) {
               Log.errorWithError("WPServer", "Error occurred during processing of message.", e);
               return;
            } finally {
               // Cleanup runs on every exit; the map entry and worker list are cleared before the
               // transports close.
               TransportServer.ServerTransportListener.this.removeWorker(this);
               TransportServer.ServerTransportListener.this.workers.remove(this);
               this.unregisterConnection();
               TransportServer.connections.remove(Thread.currentThread());
               TransportServer.currentMessage.remove();
               if (inputTransport != null) {
                  inputTransport.close();
               }

               // The output transport is closed only if it is a different object from the input
               // one, so one shared transport is closed once.
               if (outputTransport != inputTransport && outputTransport != null) {
                  outputTransport.close();
               }

               // Wakes a listener that may be retrying a dispatch, since this worker's thread is
               // about to free up.
               TransportServer.ServerTransportListener.this.notifyPolicyChange();
            }

         }

         @Override
         public void onCompleted() {
            synchronized(this.workerLock) {
               try {
                  this.request.close();
               } catch (Exception e) {
                  Log.warningWithError("WPServer", "Failed to interrupt connection.", e);
               }

            }
         }

         /**
          * Only WhisperLink requests carry the device and connection fields recorded here.
          */
         public final void registerConnection() {
            if (this.request instanceof WhisperLinkTransport) {
               WhisperLinkTransport whisperLinkRequest = (WhisperLinkTransport)this.request;
               TransportServer.this.connectionInfos.add(new ConnectionInfo(whisperLinkRequest.getDeviceUuid(), whisperLinkRequest.getServiceId(), whisperLinkRequest.getConnectionId(), whisperLinkRequest.getChannel()));
               Log.debug("WPServer", this.describe(true) + " count=" + TransportServer.this.connectionInfos.size());
            }

         }

         public Transport getRequest() {
            return this.request;
         }

         public final String describe(boolean starting) {
            if (this.request instanceof WhisperLinkTransport) {
               WhisperLinkTransport whisperLinkRequest = (WhisperLinkTransport)this.request;
               return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", starting ? "Starting" : "Closing", whisperLinkRequest.getDeviceUuid(), whisperLinkRequest.getServiceId(), whisperLinkRequest.getConnectionId(), whisperLinkRequest.getChannel());
            } else {
               return "WorkerProcess:";
            }
         }

         /**
          * Removes the first entry equal by all four fields, matching the one registerConnection
          * added.
          */
         public final void unregisterConnection() {
            if (this.request instanceof WhisperLinkTransport) {
               WhisperLinkTransport whisperLinkRequest = (WhisperLinkTransport)this.request;
               TransportServer.this.connectionInfos.remove(new ConnectionInfo(whisperLinkRequest.getDeviceUuid(), whisperLinkRequest.getServiceId(), whisperLinkRequest.getConnectionId(), whisperLinkRequest.getChannel()));
               Log.debug("WPServer", this.describe(false) + " count=" + TransportServer.this.connectionInfos.size());
            }

         }
      }
   }

   /**
    * Identifies a connection by device uuid, service id, connection id and channel for logging and
    * removal.
    */
   public static class ConnectionInfo {
      public String uuid;
      public String serviceId;
      public String connectionId;
      public String channel;

      public ConnectionInfo(String uuid, String serviceId, String connectionId, String channel) {
         this.uuid = uuid;
         this.serviceId = serviceId;
         this.connectionId = connectionId;
         this.channel = channel;
      }

      /**
       * Two nulls count as equal; one null does not.
       */
      public static boolean equalsNullSafe(Object first, Object second) {
         if (first == second) {
            return true;
         } else if (first == null || second == null) {
            return false;
         }
         return first.equals(second);

      }

      @Override
      public boolean equals(Object other) {
         if (!(other instanceof TransportServer.ConnectionInfo)) {
            return false;
         } else {
            TransportServer.ConnectionInfo that = (TransportServer.ConnectionInfo)other;
            boolean equal = equalsNullSafe(this.uuid, that.uuid);
            equal = equal && equalsNullSafe(this.serviceId, that.serviceId);
            equal = equal && equalsNullSafe(this.connectionId, that.connectionId);
            equal = equal && equalsNullSafe(this.channel, that.channel);

            return equal;
         }
      }

      @Override
      public String toString() {
         return String.format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |", this.uuid, this.serviceId, this.connectionId, this.channel);

      }
   }

   /**
    * Defaults to the name "Unnamed" and 20 threads; services must be supplied here.
    */
   public static class ServerConfig extends AbstractServer.BaseConfig {
      public String serverName = "Unnamed";
      public int threadCount = 20;
      public List services;

      public ServerConfig(List services) {
         super(null);
         this.services = services;
      }

      /**
       * No check here; the constructor raises a low value to the supported channel count plus one.
       */
      public TransportServer.ServerConfig setThreadCount(int threadCount) {
         this.threadCount = threadCount;
         return this;
      }

      /**
       * A null name leaves the current name in place.
       */
      public TransportServer.ServerConfig setServerName(String serverName) {
         if (serverName != null) {
            this.serverName = serverName;
         }

         return this;
      }
   }

   /**
    * Raised when direct connection info cannot be produced; the accept loop answers with 507 for
    * it.
    */
   public static class ServerException extends Exception {
      public ServerException(String message, Throwable cause) {
         super(message, cause);
      }
   }
}
