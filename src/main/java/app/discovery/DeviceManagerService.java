/*
 * Serves the RemoteServices Thrift interface for this device: it answers with the services
 * registered locally and passes services reported by remote devices into the DiscoveryManager.
 * Found and lost reports are matched to an explorer by its id, and unknown explorer ids are logged
 * and dropped. exchangeDeviceServices returns the local device and its services at once and
 * processes the caller's services on a separate thread. The user listener calls and the start and
 * stop hooks have empty bodies.
 */
package app.discovery;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;

import app.discovery2.DeviceCallback;
import app.discovery2.DeviceServices;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.RemoteServices;
import app.discovery2.RemoteServicesProcessor;
import app.discovery2.UserInfo;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.StringUtil;
import app.util.ThreadUtils;
import platform.BaseSystemService;
import platform.PlatformCoreManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerService extends BaseSystemService implements RemoteServices {
    public final DiscoveryManager discoveryManager;

    public DeviceManagerService(DiscoveryManager discoveryManager) {
        Log.info("DeviceManagerService", "DeviceManagerService instantiating");
        this.discoveryManager = discoveryManager;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public TProcessor getServiceHandler() {
        return new RemoteServicesProcessor(this);
    }

    @Override
    public Object asBinder() {
        return this;
    }

    /**
     * Each lookup below reads the platform registrar's list of locally registered services through
     * this method.
     */
    public final List<Description> getServices() {
        return PlatformCoreManager.requireInstance().getRegistrar().getLocalRegisteredServices();
    }

    @Override
    public Description getLocalService(String sid) {
        if (StringUtil.isBlank(sid)) {
            return null;
        }

        for (Description service : getServices()) {
            if (sid.equals(service.getSid())) {
                return service;
            }
        }

        return null;
    }

    @Override
    public Description createService() {
        return WhisperLinkUtil.createDeviceManagerDescription();
    }

    @Override
    public UserInfo getCurrentUserInfo(boolean includeIcon) {
        return null;
    }

    @Override
    public void remoteServicesFound(final Device device, final List<? extends Description>
            services, final String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        } else if (services.isEmpty()) {
            Log.debug("DeviceManagerService", "Number of services advertised device :" +
                    WhisperLinkUtil.summarizeDevice(device) + " is empty");
        }

        final DiscoveryAgent explorer = this.discoveryManager.getExplorer(explorerId);
        if (explorer == null) {
            Log.error("DeviceManagerService", "Explorer with Id :" + explorerId + ", could not be" +
                    " found");
        } else {
            this.discoveryManager.onDeviceRegistered(explorer, device);

            List<? extends Description> cleansedServices = services;

            for (Description service : cleansedServices) {
                this.discoveryManager.onServiceAdded(explorer, service, device);
            }
        }

    }

    @Override
    public void remoteServicesLost(final Device device, final List<? extends Description>
            services, final String explorerId) throws TException {
        if (services == null || explorerId == null || device == null) {
            throw new TException("None of the arguments can be null");
        } else if (services.isEmpty()) {
            Log.debug("DeviceManagerService", "Number of services advertised device :" +
                    WhisperLinkUtil.summarizeDevice(device) + " is 0");
        }

        final DiscoveryAgent explorer = this.discoveryManager.getExplorer(explorerId);
        if (explorer == null) {
            Log.error("DeviceManagerService", "Explorer with Id :" + explorerId + ", could not be" +
                    " found");
        } else {
            for (Description service : services) {
                this.discoveryManager.onServiceRemoved(explorer, service, device);
            }
        }
    }

    @Override
    public DeviceServices getDeviceServices() {
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), this.getServices());
    }

    @Override
    public DeviceServices getDeviceServicesBySid(String sid) {
        List<Description> serviceList = new ArrayList<Description>();
        Description description = getLocalService(sid);

        if (description != null) {
            serviceList.add(description);
        }
        return new DeviceServices(this.getFullDeviceInfo(), serviceList);
    }

    @Override
    public Device getFullDeviceInfo() {
        return WhisperLinkUtil.getLocalDevice(true);
    }

    @Override
    public DeviceServices exchangeDeviceServices(final DeviceServices deviceServices, final String
            explorerId) throws TException {

        if (deviceServices == null || deviceServices.getDevice() == null || deviceServices
                .getServices() == null) {
            throw new TException("Illegal Arguments. Device/Services cannot be null" + " :" +
                    deviceServices);
        }

        ThreadUtils.executeNamed("DeviceManagerService_SvcExchng", new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceManagerService.this.remoteServicesFound(deviceServices.getDevice(),
                            deviceServices.getServices(), explorerId);
                } catch (TException e) {
                    Log.errorWithError("DeviceManagerService", "Exception when adding services " +
                            "from device :" + WhisperLinkUtil.summarizeDevice(deviceServices.getDevice
                            ()), e);
                }
            }
        });
        return new DeviceServices(WhisperLinkUtil.getLocalDevice(false), PlatformCoreManager
                .requireInstance().getRegistrar().getLocalRegisteredServices());
    }

    @Override
    public DeviceCallback getDataExporterFor(String sid) {
        return new DeviceCallback(WhisperLinkUtil.getLocalDevice(false), RegistrarStore.getInstance()
                .getDataExporterFor(sid));
    }

    @Override
    public void registerUserListener(DeviceCallback callback, boolean sendRequester) {

    }

    @Override
    public void deregisterUserListener(DeviceCallback callback) {

    }


}
