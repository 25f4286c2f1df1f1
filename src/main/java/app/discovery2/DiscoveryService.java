/*
 * Declares the three calls that DiscoveryProcessor dispatches, each taking a string filter map and
 * a DeviceCallback.
 */
package app.discovery2;

import java.util.Map;

public interface DiscoveryService {
  public boolean refresh(Map filter, DeviceCallback callback);
  public void addServiceFilter(Map filter, DeviceCallback callback);
  public void removeServiceFilter(Map filter, DeviceCallback callback);
}
