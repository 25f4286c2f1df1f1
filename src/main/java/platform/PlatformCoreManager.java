package platform;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;

import app.discovery.DeviceManagerService;
import app.discovery.DiscoveryAgent;
import app.discovery.RegistrarService;
import app.discovery.ServiceRouter;
import app.discovery2.Description;
import app.discovery2.WhisperlinkService;
import app.platform.PlatformManager;
import app.transport.InMemoryTransport;
import app.transport.InternalChannelFactory;
import app.transport.TransportManager;
import app.util.Connection;
import app.util.Log;
import app.util.TaskExecutor;
import app.util.ThreadUtils;
import calbedor.server.ServiceProcessor;
import calbedor.server.TransportServer;

/**
 * The platform manager of the device-link core: it hosts the registrar, the device manager and
 * endpoint discovery, routes the connections other devices open to this one, and keeps the
 * discovery agents the options name, by their transport code.
 */
public class PlatformCoreManager extends PlatformManager {
    /**
     * Agents keyed by transport code. getServices hands out a live view of this map, so later
     * removals show there too.
     */
    public final Map<String, DiscoveryAgent> explorers = new ConcurrentHashMap<>();
    public RegistrarService registrar;
    public DeviceManagerService deviceManager;
    public TransportServer coreServer;
    public ServiceRouter router;

    /** The running manager; fails when none was created. */
    public static PlatformCoreManager requireInstance() {
        // instanceof is false for null, so a missing manager and a manager of another type both
        // fail here.
        PlatformManager manager = PlatformManager.getCurrentInstance();
        if (!(manager instanceof PlatformCoreManager)) {
            throw new IllegalStateException("The platform is not initialized");
        }
        return (PlatformCoreManager) manager;
    }

    /** The running manager, or null. */
    public static PlatformCoreManager getInstanceOrNull() {
        PlatformManager manager = PlatformManager.getCurrentInstance();
        return manager instanceof PlatformCoreManager ? (PlatformCoreManager) manager : null;
    }

    /** The internal channel that this platform's own services are hosted on: the loopback one. */
    @Override
    public String getImplementationName() {
        return "local";
    }

    /**
     * A service that this process serves in memory is reached there: the server side of every
     * other channel checks each connection with the registrar, which it reaches this way.
     */
    @Override
    public InternalChannelFactory getChannelFactory(Description seed, String scheme) {
        // Only a seed whose sid is served in memory switches to the "cache" scheme. Any other
        // seed, including null, keeps the scheme asked for.
        if (seed != null && seed.getSid() != null && InMemoryTransport.lookup(seed.getSid()) != null) {
            scheme = "cache";
        }
        return super.getChannelFactory(seed, scheme);
    }

    @Override
    public synchronized void startChannels() {
        // Agents are taken from the provider only when it is a PlatformConfig. Otherwise the map
        // keeps what it held.
        if (provider instanceof PlatformConfig) {
            explorers.putAll(((PlatformConfig) provider).getServices());
        }
        // The registrar and device manager must exist before startCoreServer, which hosts both and
        // reads the registrar directly.
        getRegistrar();
        try {
            // The core services are hosted before the router opens the external channel.
            startCoreServer();
            startRouter("inet");
        } catch (TException e) {
            throw new IllegalStateException("Cannot host the core services", e);
        }
    }

    /**
     * Hosts the registrar, the device manager and endpoint discovery. They register with the
     * registrar directly: there is no registrar to connect to before this server runs.
     */
    public final void startCoreServer() throws TException {
        // getContext gives no connection and getRegistry gives the registrar itself. These
        // services run next to the registrar, so no session with it is opened.
        coreServer = new TransportServer(new TransportServer.ServerConfig(Arrays.<ServiceProcessor>asList(
                registrar, deviceManager, registrar.getDiscoveryTracker())).setServerName("core")) {
            @Override
            public Connection getContext() {
                return null;
            }

            @Override
            public WhisperlinkService getRegistry(Connection context) {
                return registrar;
            }

            @Override
            public void releaseContext(Connection context) {
            }
        };
        coreServer.start();
    }

    /** Routes the connections that other devices open on the external channel to the hosted services. */
    public final void startRouter(String channel) {
        // The router gets its own executor, named after the channel like its serving thread.
        TaskExecutor bridges = new TaskExecutor("ServiceRouter_" + channel);
        bridges.initialize(20);
        router = new ServiceRouter(TransportManager.getInstance().openExternalTransport(channel, false), registrar, false, bridges, channel);
        // serve runs on its own thread. If it throws, the failure is only logged and the router is
        // not started again.
        ThreadUtils.executeNamed("ServiceRouter_" + channel, new Runnable() {
            @Override
            public void run() {
                try {
                    router.serve();
                } catch (Exception e) {
                    Log.errorWithError("PlatformCoreManager", "The router of " + router.getChannelName() + " stopped", e);
                }
            }
        });
    }

    /** The registrar, with the device manager beside it; the platform asks for it as it starts. */
    public synchronized RegistrarService getRegistrar() {
        // Created once under the lock. The device manager is built on the registrar's discovery
        // manager, so the two share it.
        if (registrar == null) {
            registrar = new RegistrarService();
            deviceManager = new DeviceManagerService(registrar.discoveryManager);
        }
        return registrar;
    }

    /**
     * A read-only view of the live map, not a copy.
     */
    public Collection<DiscoveryAgent> getServices() {
        return Collections.unmodifiableCollection(explorers.values());
    }

    /**
     * A null code gives null here, because ConcurrentHashMap throws on a null key.
     */
    public DiscoveryAgent getServiceByName(String transportCode) {
        return transportCode == null ? null : explorers.get(transportCode);
    }

    /**
     * A null code throws here, because ConcurrentHashMap rejects null keys.
     */
    public void removeService(String transportCode) {
        explorers.remove(transportCode);
    }
}
