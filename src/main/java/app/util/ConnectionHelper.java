/*
 * Sends the local device's registered services to a remote device's device manager, which
 * shouldRetry uses to recover from response code 505. buildDeviceRequest reads the local device
 * and its services over a registrar session. sendMessageToDevice opens a Connection to the remote
 * device manager and passes them to exchangeDeviceServices. Each method closes any connection it
 * opened, whether the call succeeds or fails.
 */
package app.util;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DeviceServices;
import app.discovery2.RemoteServices;
import app.discovery2.RemoteServicesClient;
import app.discovery2.WhisperlinkService;
import org.apache.thrift.TException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class ConnectionHelper {
   /**
    * Ten seconds, 10000 ms, cast to int and used as the socket timeout for the device manager
    * connection.
    */
   public static final long TIMEOUT_MILLIS;

   /**
    * Returns false without any network call when the device is null, the transport name is blank
    * or maps to no protocol name, or no local services could be gathered; otherwise it returns
    * true only when connect and exchange both finish without a TException.
    */
   public static boolean sendMessageToDevice(Device device, String connection) {
      boolean messageSent;
      if (device != null && !StringUtil.isBlank(connection)) {
         String rawProtock = ServiceNameMapper.toProtocolName(connection);
         if (StringUtil.isBlank(rawProtock)) {
            return false;
         } else {
            DeviceServices deviceServices = buildDeviceRequest();
            if (deviceServices == null) {
               return false;
            } else {
               Description deviceManagerDescription = WhisperLinkUtil.createDeviceManagerDescription();
               Connection deviceManagerConnection = new Connection(device, deviceManagerDescription, new RemoteServicesClient.ClientFactory());
               messageSent = true;

               try {
                  RemoteServices deviceManagerClient = (RemoteServices)deviceManagerConnection.connectWithTimeout((int)TIMEOUT_MILLIS);
                  deviceManagerClient.exchangeDeviceServices(deviceServices, rawProtock);
               } catch (TException e) {
                  messageSent = false;
               } finally {
                  deviceManagerConnection.close();
               }

               return messageSent;
            }
         }
      } else {
         messageSent = false;
         return messageSent;
      }
   }

   /**
    * Returns null when the registrar reports no local services, when the local device is not
    * found, or on a TException; once the registrar session is opened it is closed in every case.
    */
   public static DeviceServices buildDeviceRequest() {
      Connection whisperlinkConnection = null;

      try {
         whisperlinkConnection = WhisperLinkUtil.openRegistrarSession();
         WhisperlinkService whisperlinkClient = (WhisperlinkService)whisperlinkConnection.getClient();
         List localServices = whisperlinkClient.getLocalRegisteredServices();
         if (localServices != null && !localServices.isEmpty()) {
            Device localDevice = whisperlinkClient.getDevice(WhisperLinkUtil.getLocalUuid());
            if (localDevice != null) {
               return new DeviceServices(localDevice, localServices);
            }
         }

         return null;
      } catch (TException e) {
         return null;
      } finally {
         if (whisperlinkConnection != null) {
            whisperlinkConnection.close();
         }

      }
   }

   static {
      TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10L);
   }
}
