package app.discovery2;

import java.util.List;

import org.apache.thrift.TException;

/**
 * Service contract shared by the client stub and the processor. Only three methods declare
 * TException, yet the client can throw it from any of them.
 */
public interface RemoteServices {
  public UserInfo getCurrentUserInfo(boolean returnUserinfo)
  ;

  public DeviceServices getDeviceServices()
  ;

  public void remoteServicesFound(DeviceInfo remoteDeviceInfo, List serviceDescriptions, String explorerId) throws TException
  ;

  public LocalService getLocalService(String appId)
  ;

  public void registerUserListener(UserListener listener, boolean returnUserInfo)
  ;

  public DeviceServices getDeviceServicesBySid(String sid)
  ;

  public void deregisterUserListener(UserListener listener)
  ;

  public DeviceServices exchangeDeviceServices(DeviceServices deviceServices, String explorerId) throws TException
  ;

  public void remoteServicesLost(DeviceInfo remoteDeviceInfo, List serviceDescriptions, String explorerId) throws TException
  ;

  public UserListener getDataExporterFor(String sid)
  ;

  public DeviceInfo getFullDeviceInfo()
  ;

}
