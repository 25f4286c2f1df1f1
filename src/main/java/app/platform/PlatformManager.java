package app.platform;

import org.apache.thrift.TException;
import app.discovery2.Description;
import app.discovery2.Device;
import app.dispatch.EventDispatcher;
import app.event.EventListener;
import app.transport.ExternalChannelFactory;
import app.transport.InternalChannelFactory;
import app.util.Log;
import app.util.NetworkState;
import app.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base for the process-wide manager. A single instance is installed by initialize and reused
 * through getInstance; subclasses supply the implementation name and how channels are started.
 */
public abstract class PlatformManager {

  public static PlatformManager instance;
  private static final String TAG = "PlatformManager";
  /** The start count. */
  public static AtomicInteger startCount = new AtomicInteger();

  /**
   * Returns the current platform manager.
   *
   * @return the platform manager, or null if one has not yet been configured
   */
  public synchronized static PlatformManager getInstance() {
    return PlatformManager.getCurrentInstance();
  }

  /**
   * @return the current instance of the platform manager, or null if one has not yet been
   *     configured.
   */
  public synchronized static PlatformManager getCurrentInstance() {
    return PlatformManager.instance;
  }

  /**
   * Creates the default platform provider from the given configuration and initializes the
   * platform manager with it.
   *
   * @param config the configuration passed to the default provider
   * @return the initialized platform manager
   */
  public synchronized static PlatformManager createDefault(PlatformConfig config) {
    // Create the default factory to drive the platform
    PlatformProvider options;
    try {
      final Class<?>[] constructorParams = {PlatformConfig.class};
      // The class is loaded by name at runtime, so any failure to load or construct it surfaces as
      // IllegalArgumentException and not as a link error.
      final Class<?> optionsClass = Class.forName(DefaultPlatformOptions.class.getName());
      options =
          (PlatformProvider)
              optionsClass.getDeclaredConstructor(constructorParams).newInstance(config);
    } catch (InstantiationException
        | IllegalAccessException
        | ClassCastException
        | ClassNotFoundException
        | SecurityException
        | NoSuchMethodException
        | InvocationTargetException e) {
      throw new IllegalArgumentException("Could not load default Whisperlink SDK Implementation.", e);
    }
    // Initialize the manager using the default factory
    return PlatformManager.initialize(options);
  }

  /**
   * Initializes the Platform with the specified manager.
   *
   * @param options A {@link PlatformProvider} factory used to set the platform services.
   * @return the configured platform manager.
   */
  public synchronized static PlatformManager initialize(PlatformProvider options) {
    // A second initialize call throws even with the same provider; there is no reset path here.
    if (PlatformManager.instance != null) {
      throw new InvalidParameterException("Platform already initialized!!");
    }

    // The instance is published before configure runs, so getInstance can return a manager whose
    // platform and maps are not yet set.
    PlatformManager result = options.getServicesStore();
    PlatformManager.instance = result;
    result.configure(options);
    return result;
  }

  public void configure(PlatformProvider options) {
    this.provider = options;

    // reset runs before any getter so the provider hands out fresh platform and map values.
    options.reset();

    // Get the platform
    this.platform = options.getPlatform();

    this.loggingEnabled = options.isBackgroundEnabled();
    this.telemetryEnabled = options.isDiscoveryEnabled();

    // Both maps replace the empty ConcurrentHashMaps created at construction, and are keyed by the
    // platform just obtained.
    this.channelFactories = options.getChannelMap(this.platform);
    this.channels = options.getHandlerMap(this.platform);
  }

  public Collection<ExternalChannelFactory> getChannels() {
    return this.channels.values();
  }

  public Collection<InternalChannelFactory> getChannelFactories() {
    return this.channelFactories.values();
  }

  public String getPlatformName() {
    return this.platform.getName();
  }

  /**
   * Gets external channel with matching id, if available.
   *
   * @param id the id
   * @return a {@link ExternalChannelFactory} backing the request, or null if the id is blank
   */
  public ExternalChannelFactory getChannel(final String id) {
    // Blank ids are rejected with a warning so a null key never reaches the map, since
    // ConcurrentHashMap throws on null lookups.
    if (StringUtil.isBlank(id)) {
      Log.warning(TAG, "Input channel id is null, can't query external channel");
      return null;
    }
    return this.channels.get(id);
  }

  /**
   * Returns the ServiceFeature instance that corresponds to the specified type.
   *
   * @param <T> the generic serviceType
   * @param serviceType the service type
   * @return the service
   * @throws UnsupportedFeatureException if neither the platform nor the provider supports the type
   */
  public synchronized <T extends ServiceFeature> T getService(Class<T> serviceType) {
      ServiceFeature result = null;
      // The platform is asked first; the provider is consulted only when the platform lacks the
      // type, and hasService below must keep the same order.
      if (this.platform != null && this.platform.supportsService(serviceType)) {
          result = this.platform.getService(serviceType);
      } else if ((this.provider != null) && (this.provider.supportsType(serviceType))) {
          result = this.provider.getOptionsFor(serviceType);
      } else {
        throw new UnsupportedFeatureException();
      }
      // Unchecked cast; the returned object is trusted to match serviceType.
      return (T)result;
  }

  /**
   * seed is not used; the lookup depends only on scheme.
   */
  public InternalChannelFactory getChannelFactory(Description seed, String scheme) {
    return this.channelFactories.get(scheme);
  }

  public Device getConfig(boolean update) {
    return this.platform.getConfig(update);
  }

  public String getAppId() {
    return this.platform.getAppId();
  }

  public String getDeviceId() {
    return this.platform.getDeviceId();
  }

  public SettingsStore getSettingsStore() {
    return provider.getEventFactory();
  }

  public synchronized boolean hasService(Class<? extends ServiceFeature> serviceType) {
    boolean result = false;
    if (this.platform != null && this.platform.supportsService(serviceType)) {
      result = true;
    } else if ((this.provider != null) && (this.provider.supportsType(serviceType))) {
      result = true;
    }
    return result;
  }

  public boolean supports(Device config) {
    return this.platform.isEnabledFor(config);
  }

  public boolean isReady() {
    return this.provider.isHostingEnabled();
  }

  public void onNetworkEvent(NetworkState state) {
    Log.info(TAG, "onNetworkEvent " + state.toString());

    // External channels see the new state before listeners of the dispatcher are told.
    for (ExternalChannelFactory goatPenLink : this.channels.values()) {
      goatPenLink.configure(state);
    }

    this.eventDispatcher.dispatchNetworkEvent(state);

    if (state.isWifiEth()) {
        final Map<String, String> dimensions = null;
        final Map<String, Object> values = null;
        Log.metric(Log.currentSession(), dimensions + " " + values, Log.LogHandler.MetricType.RECORD, 0.0);
    }
  }

  public void resumeEvents() {
    this.eventDispatcher.resume();
  }

  public void addListener(EventListener listener) {
    this.eventDispatcher.addListener(listener);
  }

  /**
   * Starts this instance. Only the first outstanding start request starts the platform.
   *
   * @throws TException if starting fails
   */
  public void start() throws TException {
    Log.info(TAG, "Starting; waiting on platform.waitForStart().");
    // Waits outside the lock so a blocking platform does not hold the manager monitor.
    this.platform.waitForStart();

    synchronized (this) {
        int count = PlatformManager.startCount.incrementAndGet();

        // Only a count of exactly 1 starts everything; later calls just bump the counter, e.g.
        // three starts give 3 and need three stops.
        if (count == 1) {
            Log.info(TAG, "Starting platform; counter=" + count);
            this.platform.start();

            Log.debug(TAG, "Starting channel factories.");
            for (InternalChannelFactory factory : this.channelFactories.values()) {
                factory.start();
            }

            Log.debug(TAG, "Start; initializing consumer.");
            // startChannels runs after the internal factories have started and before the external
            // channels start.
            this.startChannels();
            for (ExternalChannelFactory goatPenLink : this.channels.values()) {
                goatPenLink.start();
            }

            // started is set before the dispatcher starts, so events dispatched on start already
            // see a started manager.
            this.started = true;
            this.eventDispatcher.start();
            Log.info(TAG, "Started.");
        } else {
            Log.info(TAG, "Start request ignored; already started, counter=" + count);
        }
    }
  }

  /** Stops this instance and shuts down the platform once no start requests remain. */
  public synchronized void stop() {
      final Map<String, String> dimensions = null;
      final Map<String, Object> values = null;
      Log.metric(Log.currentSession(), dimensions + " " + values, Log.LogHandler.MetricType.RECORD, 0.0);
      Log.info(TAG, "Stopping.");
      int count = PlatformManager.startCount.decrementAndGet();
      Log.info(TAG, "Stopping platform manager, counter=" + count);

      // With two starts, the first stop leaves 1 and returns here; the second leaves 0 and shuts
      // down.
      if (count >= 1) {
          Log.info(
                  TAG,
                  "Stop aborted; other components are using the platform object; counter=" + count);
          return;
      } else if (count < 0) {
          // The decrement is undone, so the next start still starts the platform.
          PlatformManager.startCount.incrementAndGet();
          Log.info(TAG, "Stop request ignored; already stopped.");
          return;
      }

      // The dispatcher stops and started is cleared only when no start requests remain.
      this.eventDispatcher.stop();
      this.started = false;

      // Shutdown runs in reverse of start: external channels, then internal factories, then the
      // platform.
      for (ExternalChannelFactory goatPenLink : this.channels.values()) {
          goatPenLink.stop();
      }

      for (InternalChannelFactory factory : this.channelFactories.values()) {
          factory.stop();
      }

      this.platform.stop();
      Log.info(TAG, "Stopped.");
  }

  public abstract String getImplementationName();

  public abstract void startChannels();

  public PlatformProvider provider;

  /**
   * Keyed by channel id; read by getChannel.
   */
  public Map<String, ExternalChannelFactory> channels = new ConcurrentHashMap<String, ExternalChannelFactory>();

  /**
   * Keyed by scheme; read by getChannelFactory.
   */
  public Map<String, InternalChannelFactory> channelFactories = new ConcurrentHashMap<String, InternalChannelFactory>();

  public volatile boolean started;

  public boolean loggingEnabled = true;

  public boolean telemetryEnabled = false;

  public Platform platform;
  public EventDispatcher eventDispatcher = new EventDispatcher();

}
