package platform;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.discovery.DeviceManagerService;
import app.discovery.DiscoveryAgent;
import app.discovery.RegistrarService;
import app.platform.PlatformManager;

/**
 * The platform manager of the device-link core: it starts the registrar and the device manager,
 * and keeps the discovery agents the options name, by their transport code.
 */
public class PlatformCoreManager extends PlatformManager {
    public final Map<String, DiscoveryAgent> explorers = new ConcurrentHashMap<>();
    public RegistrarService registrar;
    public DeviceManagerService deviceManager;

    /** The running manager; fails when none was created. */
    public static PlatformCoreManager requireInstance() {
        PlatformManager manager = PlatformManager.getCurrentInstance();
        if (!(manager instanceof PlatformCoreManager)) {
            throw new IllegalStateException("The platform is not initialized");
        }
        return (PlatformCoreManager) manager;
    }

    /** The running manager, or null. */
    public static PlatformCoreManager getInstance2() {
        PlatformManager manager = PlatformManager.getCurrentInstance();
        return manager instanceof PlatformCoreManager ? (PlatformCoreManager) manager : null;
    }

    /** The internal channel used when none is named: the in-memory one. */
    @Override
    public String getImplementationName() {
        return "cache";
    }

    @Override
    public synchronized void startChannels() {
        if (sdk instanceof PlatformConfig) {
            explorers.putAll(((PlatformConfig) sdk).getServices());
        }
        if (registrar == null) {
            registrar = new RegistrarService();
            deviceManager = new DeviceManagerService(registrar.discoveryManager);
        }
        registrar.start();
        deviceManager.start();
    }

    public synchronized RegistrarService getRegistrar() {
        return registrar;
    }

    public Collection<DiscoveryAgent> getServices() {
        return Collections.unmodifiableCollection(explorers.values());
    }

    public DiscoveryAgent getServiceByName(String transportCode) {
        return transportCode == null ? null : explorers.get(transportCode);
    }

    public void removeService(String transportCode) {
        explorers.remove(transportCode);
    }
}
