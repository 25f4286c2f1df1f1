/*
 * Receives JmDNS callbacks and drops any event whose name is null or contains the local device's
 * uuid. Adds and removals go straight to a JmdnsServiceManager, while each resolution runs on its
 * own named background thread. The pendingServices set, guarded by lock, ensures that at most one
 * resolution thread per service name is in flight. A resolution always removes its name again when
 * it ends, even after an exception. clearRecords empties both the manager's record cache and this
 * set.
 */
package mdns;

import app.discovery.DiscoveryAgent;
import app.discovery.ExplorerEvents;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.ThreadUtils;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class JmdnsServiceListener implements ServiceListener {
   public JmdnsServiceManager manager;
   public Object lock = new Object();
   /**
    * Holds the names whose resolution thread is still running; it is tested and filled under lock
    * so the check-then-add cannot interleave.
    */
   public Set pendingServices = Collections.synchronizedSet(new HashSet());

   public JmdnsServiceListener(DiscoveryAgent explorer, JmdnsManager jmdnsManager, ExplorerEvents discovery) {
      this.manager = new JmdnsServiceManager(explorer, jmdnsManager, discovery);
   }

   @Override
   public void serviceResolved(final ServiceEvent event) {
      Log.debug("JmdnsServiceListener", String.format("Service Resolved: Service Name: %s Service Type:  %s", event.getName(), event.getType()));
      final String serviceName = event.getName();
      if (isValidServiceName(serviceName)) {
         // A resolved event can arrive without an earlier add. A record is then created in the
         // NEED_CONNECT state, so completeDiscovery finds it and does a full service exchange.
         if (this.manager.hasRecord(serviceName)) {
            if (this.manager.isResolved(serviceName)) {
               Log.debug("JmdnsServiceListener", "Service already resolved");
               return;
            }
         } else {
            Log.debug("JmdnsServiceListener", "Service record not exists");
            if (!this.manager.addRecord(serviceName)) {
               Log.debug("JmdnsServiceListener", "Service cannot be added during resolved");
               return;
            }
         }

         // Even after the record checks, a second resolved event for the same name could start a
         // duplicate thread; this block lets only the first one through.
         synchronized(this.lock) {
            if (this.pendingServices.contains(serviceName)) {
               return;
            }

            this.pendingServices.add(serviceName);
         }

         ThreadUtils.executeNamed("JmDNS_resolve_" + serviceName, new Runnable() {
            public void run() {
                try {
                    try {
                        JmdnsServiceListener.this.manager.onServiceResolved(event);
                    } catch (Exception e) {
                        Log.warningWithError("JmdnsServiceListener", "Failed resolving service", e);
                    }
                } finally {
                    // Removing the name in finally matters: if it were left after a failure, every
                    // later resolved event for that service would return early at the pending
                    // check.
                    synchronized(JmdnsServiceListener.this.lock) {
                        JmdnsServiceListener.this.pendingServices.remove(serviceName);
                    }

                }

            }
        });
      }

   }

   @Override
   public void serviceRemoved(ServiceEvent event) {
      Log.debug("JmdnsServiceListener", String.format("Service Removed: Service Name: %s Service Type:  %s", event.getName(), event.getType()));
      String serviceName = event.getName();
      if (isValidServiceName(serviceName)) {
         this.manager.onServiceRemoved(serviceName);
      }

   }

   @Override
   public void serviceAdded(ServiceEvent event) {
      Log.debug("JmdnsServiceListener", String.format("Service Added: Service Name: %s ", event.getName()));
      String serviceName = event.getName();
      if (isValidServiceName(serviceName)) {
         // The domain comes from the event's ServiceInfo, which is later passed to the resolve
         // request.
         this.manager.onServiceAdded(event.getType(), serviceName, event.getInfo().getDomain());
      }

   }

   public final boolean isValidServiceName(String serviceName) {
      if (serviceName == null) {
         Log.debug("JmdnsServiceListener", "Service name is null.");
         return false;
      } else if (serviceName.contains(WhisperLinkUtil.getLocalUuid())) {
         Log.debug("JmdnsServiceListener", "Local device found, skip");
         return false;
      } else {
         return true;
      }
   }

   /**
    * Clears only the manager's published-devices map; cached records and pending names stay.
    */
   public synchronized void clearCache() {
      this.manager.clearCache();
   }

   public synchronized void clearRecords() {
      this.manager.clearRecords();
      synchronized(this.lock) {
         this.pendingServices.clear();
      }
   }
}
