/*
 * Declares the operations a remote-services peer offers. RemoteServicesClient implements them by
 * sending Thrift calls, and RemoteServicesProcessor dispatches incoming calls to an implementation
 * of this interface. Only remoteServicesFound, exchangeDeviceServices and remoteServicesLost
 * declare TException.
 */
package app.discovery2;

import java.util.List;

import org.apache.thrift.TException;

public interface RemoteServices {
  public UserInfo getCurrentUserInfo(boolean returnUserinfo)
  ;

  public DeviceServices getDeviceServices()
  ;

  public void remoteServicesFound(Device remoteDeviceInfo, List<? extends Description> serviceDescriptions, String explorerId) throws TException
  ;

  public Description getLocalService(String appId)
  ;

  public void registerUserListener(DeviceCallback listener, boolean returnUserInfo)
  ;

  public DeviceServices getDeviceServicesBySid(String sid)
  ;

  public void deregisterUserListener(DeviceCallback listener)
  ;

  public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException
  ;

  public void remoteServicesLost(Device remoteDeviceInfo, List<? extends Description> serviceDescriptions, String explorerId) throws TException
  ;

  public DeviceCallback getDataExporterFor(String sid)
  ;

  public Device getFullDeviceInfo()
  ;

}
