/*
 * Connects the core to Android. initialize installs the logger and builds a registry of features
 * keyed by interface Class. It then creates a local Device with a UUID that persists across
 * launches, a core context, platform options and a service registry parsed from manifest-linked
 * XML. start and stop control the service source and a private handler thread that receives
 * network and time broadcasts. start also announces the parsed services, and both methods post an
 * options callback. getConfig adds external routes to the shared local device under its lock and
 * returns a copy, so initialize must run before the other calls.
 */
package app.platform;

import org.apache.thrift.transport.TTransportException;

import app.core.ContextFeature;
import app.core.CoreContext;
import app.core.CoreService;
import app.core.DefaultCoreService;
import app.core.DeviceFeature;
import app.discovery2.Device;
import app.discovery2.Dictionary;
import app.discovery2.ExtendedInfo;
import app.discovery2.Route;
import app.identity.UuidGenerator;
import app.listeners.PlatformListener;
import app.network.NetworkReceiver;
import app.options.PlatformOptions;
import app.policy.TimeoutPolicy;
import app.services.ServiceRegistry;
import app.time.TimeChangeReceiver;
import app.transport.ExternalChannelFactory;
import app.transport.TransportManager;
import app.util.Log;
import app.util.ThreadUtils;
import platform.PlatformContext;
import platform.PlatformCoreManager;
import platform.ServiceSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

public class AndroidPlatform implements Platform, PlatformListener {
    /**
     * Stays null until registerServices assigns it during initialize, so getService and
     * supportsService need initialize to have run.
     */
    public Map featuresByType;
    public Context context;
    public CoreContext coreContext;
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Built by setupLocalDevice. getConfig also uses it as the lock while external routes are
     * written into it.
     */
    public Device localDevice;
    /**
     * Set from the same UUID as localDevice.uuid in setupLocalDevice, so getAppId and getDeviceId
     * start out returning the same string.
     */
    public String localUuid;
    public NetworkReceiver networkChangeListener;
    public PlatformOptions platformOptions;
    public ServiceRegistry serviceRegistry = null;
    public TimeChangeReceiver timeChangeListener;

    /**
     * Static accessor that the anonymous ServiceSource and Runnables below use to read
     * platformOptions at the moment they run.
     */
    public static PlatformOptions getPlatformOptions(AndroidPlatform platform) {
        return platform.platformOptions;
    }

    /**
     * Only factories reporting available are asked for a route. A non-null default route is stored
     * under the factory id, so a second call replaces the earlier route for that id. A
     * TTransportException is logged and the loop moves to the next factory. A null or empty
     * factory list logs an error and changes nothing.
     */
    public void addExternalRoutes() {
        ExternalChannelFactory[] externalFactories = TransportManager.getInstance().getExternalFactories();
        if (externalFactories == null || externalFactories.length == 0) {
            Log.error("GenericAndroidPlatform", "No external channel is available");
            return;
        }
        for (ExternalChannelFactory externalChannelFactory : externalFactories) {
            if (externalChannelFactory.isAvailable()) {
                try {
                    Route defaultRoute = externalChannelFactory.getDefaultRoute();
                    if (defaultRoute != null) {
                        this.localDevice.putToRoutes(externalChannelFactory.getId(), defaultRoute);
                    }
                } catch (TTransportException e) {
                    Log.warning("GenericAndroidPlatform", "Couldn't add route for channel: " + externalChannelFactory.getId() + ". Reason :" + e.getMessage());
                }
            }
        }
    }

    @Override
    public ServiceFeature getService(Class cls) {
        // Exact Class-key lookup that returns null for a class never registered.
        return (ServiceFeature) this.featuresByType.get(cls);
    }

    @Override
    public boolean supportsService(Class cls) {
        return this.featuresByType.containsKey(cls);
    }

    @Override
    public boolean isEnabledFor(Device device) {
        // True only when the device and its uuid are non-null and the uuid equals the local one.
        // For example, a device whose uuid is null gives false.
        if (device != null) {
            String uuid = device.uuid;
            if (uuid != null && uuid.equals(this.localDevice.uuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Device getConfig(boolean refresh) {
        Device device;
        // Holding localDevice's monitor makes the route update and the copy one step, so
        // concurrent callers don't copy a half-updated route map. The caller receives a new
        // Device, not the shared instance. The refresh argument is not read.
        synchronized (this.localDevice) {
            addExternalRoutes();
            device = new Device(this.localDevice);
        }
        return device;
    }

    @Override
    public void waitForStart() {
    }

    @Override
    public String getAppId() {
        return this.localDevice.uuid;
    }

    @Override
    public String getDeviceId() {
        return this.localUuid;
    }

    @Override
    public String getName() {
        Context appContext = this.context;
        // Falls back to a fixed default name while no context is set, that is, before initialize.
        return appContext != null ? appContext.getPackageName() : "com.amzn.wp.default";
    }

    /**
     * Starts a new thread on every call. Any earlier thread keeps running unless stopHandlerThread
     * has been called first.
     */
    public final HandlerThread createHandlerThread() {
        HandlerThread thread = new HandlerThread("GenericAndroidPlatform");
        this.handlerThread = thread;
        thread.start();
        return this.handlerThread;
    }

    public final Handler createHandler() {
        this.handlerThread = createHandlerThread();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler is tied to that thread. Broadcasts registered with this handler are delivered
        // there.
        Handler newHandler = new Handler(this.handlerThread.getLooper());
        this.handler = newHandler;
        return newHandler;
    }

    public final boolean unregisterReceiver(Context receiverContext, BroadcastReceiver broadcastReceiver) {
        // Returns false instead of throwing, both for null input and when
        // Context.unregisterReceiver throws (for example, for a receiver that isn't registered).
        if (receiverContext == null || broadcastReceiver == null) {
            Log.debug("GenericAndroidPlatform", "Fail to deregister receiver due to invalid input, context=" + receiverContext + ", receiver=" + broadcastReceiver);
            return false;
        }
        try {
            receiverContext.unregisterReceiver(broadcastReceiver);
            return true;
        } catch (Exception e) {
            Log.warningWithError("GenericAndroidPlatform", "Could not deregister receiver", e);
            return false;
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns a new policy on each call. PlatformOptionsImpl.createDialMap uses it for the timed
     * handler factory.
     */
    public TimeoutPolicy createTimeoutPolicy() {
        return new TimeoutPolicy() {
            @Override
            public int getTimeout() {
                // three hours in milliseconds
                return 10800000;
            }
        };
    }

    /**
     * Order matters: the logger must be registered first because it also creates featuresByType,
     * which the later puts rely on.
     */
    public void initialize(ServiceContext serviceContext) {
        Context appContext = serviceContext.context;
        this.context = appContext;
        registerServices(new AndroidLogger(appContext));
        // This and every later Log call already go through the AndroidLogger installed one line
        // above.
        Log.info("GenericAndroidPlatform", "Initializing.");
        // Must run before the CoreContext is built, because CoreContext receives localDevice.
        setupLocalDevice();
        this.coreContext = new CoreContext(this.context, this.localDevice);
        // One CoreContext instance serves three feature keys, so getService returns the same
        // object for each of them.
        this.featuresByType.put(PlatformContext.class, this.coreContext);
        this.featuresByType.put(ContextFeature.class, this.coreContext);
        this.featuresByType.put(DeviceFeature.class, this.coreContext);
        this.featuresByType.put(PlatformListener.class, this);
        // Started here. start() starts it again only if it reports not running.
        this.coreContext.getServiceSource().start();
        this.platformOptions = new PlatformOptions(this.context);
        // Starts empty. Services are added only when the manifest meta-data points at an XML
        // resource.
        this.serviceRegistry = new ServiceRegistry(this.context, new DefaultServiceFactory());
        try {
            PackageManager packageManager = this.context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. Either this case or
            // a missing key leaves the registry empty.
            if (applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("calbedor")) {
                Log.info("GenericAndroidPlatform", "No Calbedor XML, will not be hosting any services");
            } else {
                // The meta-data value is read as an int resource id, resolved against this
                // package's resources, and parsed as XML under the package name.
                this.serviceRegistry.parse(packageManager.getResourcesForApplication(applicationInfo).getXml(applicationInfo.metaData.getInt("calbedor")), applicationInfo.packageName);
                Log.debug("GenericAndroidPlatform", "Found " + this.serviceRegistry.services.size() + " services, and " + this.serviceRegistry.dialServices.size() + " dial services in " + applicationInfo.packageName + " xml");
            }
        } catch (Exception e) {
            // Any failure here, such as an unknown package, a bad resource id or a parse error, is
            // logged and swallowed so initialization still completes.
            Log.errorWithError("GenericAndroidPlatform", "Error parsing Application XML file. No services will be hosted", e);
        }
        Log.info("GenericAndroidPlatform", "Initialized.");
    }

    @Override
    public void start() {
        Log.debug("GenericAndroidPlatform", "Starting.");
        // The cast relies on the PlatformContext entry put in initialize.
        PlatformContext platformContext = (PlatformContext) getService(PlatformContext.class);
        if (!platformContext.getServiceSource().isRunning()) {
            platformContext.getServiceSource().start();
        }
        // The handler thread and receivers are managed only when a context exists.
        if (this.context != null) {
            // Stops any old thread so repeated starts do not leak threads; its receivers go with it
            // and are registered again on the new handler.
            unregisterNetworkListener();
            unregisterTimeChangeListener();
            stopHandlerThread();
            Handler newHandler = createHandler();
            registerNetworkListener(newHandler);
            registerTimeChangeListener(newHandler);
        }
        // Passes the services and dial services parsed in initialize to the registrar. Both are
        // empty when no XML was found.
        PlatformCoreManager.requireInstance().getRegistrar().addServicesForAnnouncement(this.serviceRegistry.services, this.serviceRegistry.dialServices);
        ThreadUtils.postToMainThread("GenericAndroidPlatform_hashStart", new Runnable() {
            @Override
            public void run() {
                AndroidPlatform.getPlatformOptions(AndroidPlatform.this).onPlatformStart();
            }
        });
        Log.debug("GenericAndroidPlatform", "Started.");
    }

    @Override
    public void stop() {
        ((PlatformContext) getService(PlatformContext.class)).getServiceSource().stop();
        Log.debug("GenericAndroidPlatform", "Stopping.");
        if (this.context != null) {
            // Unregisters the receivers before their handler thread is quit, which is the reverse
            // of the order used in start.
            unregisterNetworkListener();
            unregisterTimeChangeListener();
            stopHandlerThread();
        }
        ThreadUtils.postToMainThread("GenericAndroidPlatform_hashStop", new Runnable() {
            @Override
            public void run() {
                AndroidPlatform.getPlatformOptions(AndroidPlatform.this).onPlatformStop();
            }
        });
        Log.debug("GenericAndroidPlatform", "Stopped.");
    }

    /**
     * quit ends the looper and interrupt also wakes the thread if it is blocked. Clearing the
     * field makes a second call a no-op and lets createHandler start a fresh thread.
     */
    public final void stopHandlerThread() {
        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            thread.quit();
            this.handlerThread.interrupt();
            this.handlerThread = null;
        }
    }

    /**
     * Installs the logger globally, then adopts the logger's attribute map as featuresByType, so
     * this must run before any featuresByType.put. The ServiceSource's getProvider reads
     * platformOptions on each call, so it returns null until initialize assigns platformOptions.
     */
    public final void registerServices(AndroidLogger androidLogger) {
        Log.setHandler(androidLogger);
        Map logAttributes = androidLogger.getLogAttributes();
        this.featuresByType = logAttributes;
        logAttributes.put(ServiceSource.class, new ServiceSource() {
            @Override
            public ChannelRegistry getProvider() {
                return AndroidPlatform.getPlatformOptions(AndroidPlatform.this);
            }
        });
        this.featuresByType.put(CoreService.class, new DefaultCoreService());
    }

    public final void registerNetworkListener(Handler handler) {
        Log.debug("GenericAndroidPlatform", "Seting up network state change listener, listner=" + this.networkChangeListener);
        // Creates a receiver only when none exists. If registration fails, the field is cleared
        // and a RuntimeException is thrown, which aborts start().
        if (this.networkChangeListener == null) {
            this.networkChangeListener = new NetworkStateReceiver(this.context, handler, this);
            try {
                Log.info("GenericAndroidPlatform", "Registering network state change listener, listener=" + this.networkChangeListener);
                // Passing the handler as scheduler makes onReceive run on the handler thread
                // rather than the main thread.
                this.context.registerReceiver(this.networkChangeListener, this.networkChangeListener.getIntentFilter(), (String) null, handler);
            } catch (Exception e) {
                this.networkChangeListener = null;
                throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
            }
        }
    }

    public final void registerTimeChangeListener(Handler handler) {
        // Follows the same pattern as the network listener: registers only when none exists, and
        // on failure clears the field and throws a RuntimeException.
        if (this.timeChangeListener == null) {
            TimeChangeReceiver receiver = new TimeChangeReceiver();
            this.timeChangeListener = receiver;
            try {
                this.context.registerReceiver(receiver, receiver.getIntentFilter(), (String) null, handler);
            } catch (Exception e) {
                this.timeChangeListener = null;
                throw new RuntimeException("Starting timeChangeListener failed");
            }
        }
    }

    public final void setupLocalDevice() {
        boolean isNew;
        // Private preferences keep the UUID across launches. It is replaced only if the app's data
        // is cleared.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("WhisperLinkUUIDFile", Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString("uuid", (String) null);
        // null means no UUID has been stored yet, so one is generated and committed synchronously.
        // A later call reads the stored value back, and isNew reports false.
        if (uuid == null) {
            uuid = UuidGenerator.generate(this.context);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("uuid", uuid);
            edit.commit();
            isNew = true;
        } else {
            isNew = false;
        }
        Log.info("GenericAndroidPlatform", "setupLocalDevice() UUID=" + uuid + " isNew=" + isNew);
        this.localUuid = uuid;
        // The device starts with an empty name, the stored uuid and 0.
        this.localDevice = new Device("", uuid, 0);
        // Gives the device an empty, mutable route map, which addExternalRoutes fills in later.
        this.localDevice.setRoutes(new HashMap());
        ExtendedInfo extendedInfo = new ExtendedInfo("Computer", "Android", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        extendedInfo.setCapabilities(new Dictionary());
        // The capabilities dictionary is created empty and given version 1 before being attached
        // to the device's extended info.
        extendedInfo.capabilities.setVersion((short) 1);
        this.localDevice.setExInfo(extendedInfo);
    }

    /**
     * If a receiver exists, unregisters it and clears the field, so the next
     * registerNetworkListener creates a new one. The field is cleared even when unregistering
     * fails.
     */
    public final void unregisterNetworkListener() {
        Log.info("GenericAndroidPlatform", "Tearing down network state change listener, listner=" + this.networkChangeListener);
        NetworkReceiver listener = this.networkChangeListener;
        if (listener != null) {
            unregisterReceiver(this.context, listener);
            this.networkChangeListener = null;
        }
    }

    /**
     * Works like unregisterNetworkListener: the field is cleared even if unregistering fails.
     */
    public final void unregisterTimeChangeListener() {
        Log.info("GenericAndroidPlatform", "Tearing down time change listener");
        TimeChangeReceiver receiver = this.timeChangeListener;
        if (receiver != null) {
            unregisterReceiver(this.context, receiver);
            this.timeChangeListener = null;
        }
    }
}
