/*
 * Advertises the local device and browses for peers over mDNS with JmDNS, for the service type
 * "_amzn-wplay._tcp.local.". Each public JmdnsManager call is posted to the main thread as a small
 * Runnable. The Runnable checks the started flag, then calls a static helper that forwards to the
 * single JmdnsSession, so calls made through the manager run in order on one thread. start must
 * come first: it takes a Wi-Fi multicast lock, creates JmDNS on the local IP, adds the browse
 * listener and registers the device-manager description. stop undoes these steps and reports
 * devices lost. Between the two, the session keeps the last registered device and account hint to
 * decide when to advance the service revision.
 */
package mdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.discovery.DiscoveryAgent;
import app.discovery.DiscoveryStore;
import app.discovery.ExplorerEvents;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import app.discovery2.WhisperlinkService;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.Log.LogHandler.MetricType;
import app.util.StringUtil;
import app.util.ThreadUtils;
import device.info.DeviceUtil;
import discovery2.DiscoveryUtil;
import services.ServiceUtils;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

public class JmdnsManager {

	/**
	 * Reaches session.clearCache, which calls listener.clearRecords.
	 */
	class ClearDiscoveredCacheTask implements Runnable {
		ClearDiscoveredCacheTask() {
		}

		@Override
		public void run() {
			// Dropped with a log when not started; the listener exists only once a start has run.
			if (!JmdnsManager.this.started) {
				Log.error("JmdnsManager", "Out of Order clearDiscoveredCache call. This should not happen");
				return;
			}
			JmdnsManager.JmdnsSession.clearDiscoveredCache(JmdnsManager.this.session);
		}
	}

	/**
	 * Reaches session.stopListener, which calls listener.clearCache.
	 */
	class ClearDiscoveryCacheTask implements Runnable {
		ClearDiscoveryCacheTask() {
		}

		@Override
		public void run() {
			if (!JmdnsManager.this.started) {
				Log.error("JmdnsManager", "Out of Order clearCache call. This should not happen");
				return;
			}
			JmdnsManager.JmdnsSession.clearDiscoveryCache(JmdnsManager.this.session);
		}
	}

	class ResolveTask implements Runnable {
		final String serviceType;
		final String serviceName;
		final String subType;

		ResolveTask(String serviceType, String serviceName, String subType) {
			this.serviceType = serviceType;
			this.serviceName = serviceName;
			this.subType = subType;
		}

		@Override
		public void run() {
			// Unlike the other tasks, a resolve that arrives before start or after stop is dropped
			// without a log.
			if (!JmdnsManager.this.started) {
				return;
			}
			JmdnsManager.JmdnsSession.resolve(JmdnsManager.this.session, this.serviceType, this.serviceName, this.subType);
		}


	}

	class AddDiscoveryRecordTask implements Runnable {
		final Description record;

		AddDiscoveryRecordTask(Description description) {
			this.record = description;
		}

		@Override
		public void run() {
			if (!JmdnsManager.this.started) {
				Log.error("JmdnsManager", "Out of Order addDiscoveryRecord call. This should not happen");
				return;
			}
			JmdnsSession.addDiscoveryRecord(JmdnsManager.this.session, this.record);

		}

	}

	class StartTask implements Runnable {
		final ExplorerEvents listener;
		final WhisperlinkService registrar;

		StartTask(ExplorerEvents explorerEvents, WhisperlinkService registrar) {
			this.listener = explorerEvents;
			this.registrar = registrar;
		}

		@Override
		public void run() {
			// started takes the result of startDiscovery, so a failed start leaves it false and a
			// later start can try again.
			if (JmdnsManager.this.started) {
				Log.info("JmdnsManager", "Ignoring start, already started.");
			} else {
				JmdnsManager.this.started = JmdnsSession.startDiscovery(JmdnsManager.this.session, this.listener, this.listener.getDiscoveryStore(), this.registrar);
			}
		}
	}

	class StopTask implements Runnable {
		StopTask() {
		}

		@Override
		public void run() {
			// Stops only after a successful start, so stopJmdns always finds jmdns set.
			if (JmdnsManager.this.started) {
				JmdnsSession.stopDiscovery(JmdnsManager.this.session);
				JmdnsManager.this.started = false;
				return;
			}
			Log.info("JmdnsManager", "Ignoring stop, already stopped.");
		}
	}

	/**
	 * Holds the JmDNS instance, the multicast lock, the shared listener and the registration state
	 * for one manager.
	 */
	public static final class JmdnsSession {
		public JmDNS jmdns;
		public JmdnsServiceListener listener;
		public WifiManager.MulticastLock multicastLock;
		public final JmdnsManager owner;
		/**
		 * This field and lastNetworkSnapshot are set only by a successful registerService and
		 * cleared by resetRegistration.
		 */
		public String lastAccountHint;
        public Device lastNetworkSnapshot;
        public ExplorerEvents explorerEvents;
        public WhisperlinkService registrar;
		public DiscoveryStore discoveryStore;
        /**
         * Non-null while the listener is added for that type; removeServiceListener reads it to
         * know what to remove.
         */
        public volatile String registeredServiceType;
		/**
		 * Advanced by registerService when the device changed; neither stop nor resetRegistration
		 * resets it, so it carries over across restarts.
		 */
		public int serviceRevision;
		public final Context context;
        public final DiscoveryAgent explorer;

        public JmdnsSession(JmdnsManager owner, Context context, DiscoveryAgent explorer) {
			serviceRevision = ServiceUtils.initialRevision();
			this.context = context;
            this.explorer = explorer;
			this.owner = owner;
		}

		/**
		 * These static helpers only forward; clearDiscoveredCache reaches clearCache and
		 * clearDiscoveryCache reaches stopListener.
		 */
		public static boolean startDiscovery(JmdnsSession session, ExplorerEvents explorerEvents, DiscoveryStore discoveryStore, WhisperlinkService registrar) {
			return session.startJmdns(explorerEvents, discoveryStore, registrar);
		}

		public static void resolve(JmdnsSession session, String serviceType, String serviceName, String subType) {
			session.resolveService(serviceType, serviceName, subType);
		}

		public static void stopDiscovery(JmdnsSession session) {
			session.stopJmdns();
		}

		public static void search(JmdnsSession session) {
			session.addServiceListener();
		}

		public static void resetSearch(JmdnsSession session, Device snapshot) {
			session.resetSearch(snapshot);
		}

		public static void stopSearch(JmdnsSession session) {
			session.stopBrowsing();
		}

		public static void addDiscoveryRecord(JmdnsSession session, Description record) {
			session.createService(record);
		}

		public static void clearDiscoveredCache(JmdnsSession session) {
			session.clearCache();
		}

		public static void clearDiscoveryCache(JmdnsSession session) {
			session.stopListener();
		}

        public final boolean startJmdns(ExplorerEvents explorerEvents, DiscoveryStore discoveryStore, WhisperlinkService registrar) {

            // Stored before JmDNS is created because createService below needs discoveryStore.
            this.explorerEvents = explorerEvents;
            this.discoveryStore = discoveryStore;
			this.registrar = registrar;


			Log.info("JmdnsManager", "Starting JMDNS");

			// The listener is reused across restarts while it reports to the same ExplorerEvents.
			if (listener == null || listener.manager.discovery != explorerEvents) {
				Log.info("JmdnsManager", "Fresh start, creating JmdnsServiceListener");
				listener = new JmdnsServiceListener(explorer, owner, explorerEvents);
			}

			try {
				// The lock is taken before JmDNS is created so multicast traffic can reach it.
				acquireMulticastLock();
				// An UnknownHostException from getByName is an IOException, so it takes the
				// failure path below.
				InetAddress address = InetAddress.getByName(DeviceUtil.getLocalIpAddress());
				jmdns = JmDNS.create(address);
				addServiceListener();
				// Advertises the device-manager description at once; failures inside createService
				// and addServiceListener are caught there and do not make the start fail.
				createService(WhisperLinkUtil.createDeviceManagerDescription());
				return true;
			} catch (IOException e) {
				Log.errorWithError("JmdnsManager", "Failed to initialize JMDNS", e);
				// On failure the lock is released and false is returned, so started stays false.
				releaseMulticastLock();
				Log.metric(null, "JMDNS_START_FAILURE", MetricType.COUNTER, 1.0D);
				return false;
			}
		}

        public final void stopJmdns() {
			// Clears the last snapshot and hint, so the next registration compares against null.
			resetRegistration();
			try {
				Log.info("JmdnsManager", "Stopping JMDNS");
				jmdns.close();
			} catch (IOException e) {
				Log.errorWithError("JmdnsManager", "Failed to stop JMDNS", e);
				Log.metric(null, "JMDNS_STOP_FAILURE", MetricType.COUNTER, 1.0D);
			}
			finally {
				// The lock is released whether or not close succeeded.
				releaseMulticastLock();
			}

			// This must run before explorerEvents and registrar are nulled below.
			DiscoveryUtil.handleDevicesLost(explorer, explorerEvents, registrar);
			// clearCache and stopListener both use the listener, which outlives the stop so a
			// later start can reuse it.
			clearCache();
			jmdns = null;
			explorerEvents = null;
			discoveryStore = null;
			registrar = null;
			stopListener();
		}

		public final void stopBrowsing() {

            // After this, registeredServiceType is null until search or resetSearch adds the
            // listener again.
            removeServiceListener();
			// Needs a non-null explorerEvents, so this is valid only between start and stop.
			explorerEvents.onExplorerStarted(explorer);
		}

		public final void resolveService(String serviceType, String serviceName, String serviceSubType) {
			Log.info("JmdnsManager", String.format(
					"Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s", new Object[]{serviceType, serviceName, serviceSubType}));
			// The subtype is only logged; the request uses the type and name alone.
			jmdns.requestServiceInfo(serviceType, serviceName);
		}

		public final void resetSearch(Device newSnapshot) {
			// lastNetworkSnapshot is set only by a successful registerService; before one succeeds
			// there is no hint to compare. The listener is re-added only when the account hint
			// differs.
			if (lastNetworkSnapshot != null && !StringUtil.equalsOrBothEmpty(lastNetworkSnapshot.getAccountHint(), newSnapshot.getAccountHint())) {
				Log.debug("JmdnsManager", "resetSearch(): account hint was=" + lastNetworkSnapshot.getAccountHint() + " now="
						+ newSnapshot.getAccountHint() + " last search=" + registeredServiceType);
				addServiceListener();
			}
		}

		public final void clearCache() {
			// Needs the listener from a prior start.
			listener.clearRecords();
		}

		public final void stopListener() {
			listener.clearCache();
		}

        public final void createService(Description description) {

            Log.info("JmdnsManager", "Creating or resetting service for Description: " + description);

			// Only registrar descriptions are advertised; any other description is logged and
			// ignored.
			if (WhisperLinkUtil.isRegistrarDescription(description)) {
				try {
					// Everything is unregistered first so the new registration replaces the old
					// one; if that throws, nothing is registered and onServiceRegistered is not
					// called.
					jmdns.unregisterAllServices();
				} catch (Exception e) {
					Log.errorWithError("JmdnsManager", "Failed unregistering service", e);
					return;
				}

				String newAccountHint = discoveryStore.computeLocalHash();
				boolean snapshotUpdated = false;

				Device localDevice = WhisperLinkUtil.getLocalDevice(true);
				// Marked as changed when the device differs from the last one registered or, if it
				// is the same, when the hint differs. For example, the same device with hint "h1"
				// then "h2" gives true, and the revision advances.
				if (!localDevice.isEqualTo(lastNetworkSnapshot)) {
                    snapshotUpdated = true;
				} else if (!StringUtil.equalsOrBothEmpty(lastAccountHint, newAccountHint)) {
                    snapshotUpdated = true;
				}

                Log.debug("JmdnsManager", String.format("Last updated snapshot: %s Current snapshot: %s Changed: %s", new Object[]{lastAccountHint, newAccountHint, Boolean.valueOf(snapshotUpdated)}));
				registerService(localDevice, description, newAccountHint, snapshotUpdated);
                // Called even when registerService skipped or failed.
                discoveryStore.onServiceRegistered();
                return;
            }

            Log.warning("JmdnsManager", "Description not supported. Unable to create or reset service for Description: " + description);
        }

        public final void addServiceListener() {
            try {
                // The old listener is removed first so the same one is never added twice;
                // registeredServiceType is set only after the add succeeds.
                removeServiceListener();
                jmdns.addServiceListener("_amzn-wplay._tcp.local.", getListener());
                registeredServiceType = "_amzn-wplay._tcp.local.";
            } catch (Exception e) {
                Log.errorWithError("JmdnsManager", "failed adding service listener", e);
            }
		}

        public final void removeServiceListener() {
            try {
                if (registeredServiceType != null) {
                    jmdns.removeServiceListener(registeredServiceType, getListener());
                    registeredServiceType = null;
                }
            } catch (Exception e) {
                Log.errorWithError("JmdnsManager", "failed removing service listener", e);
            }
        }

        public final ServiceListener getListener() {
            return listener;
        }

		public final void resetRegistration() {
			// Cleared before unregistering, so the next registration is compared against null even
			// if unregistering throws.
			lastNetworkSnapshot = null;
			lastAccountHint = null;
			try {
				jmdns.unregisterAllServices();
			} catch (Exception e) {
				Log.errorWithError("JmdnsManager", "failed unregistering service", e);
			}
		}

        public final void registerService(Device localDevice, Description description, String localHash, boolean deviceChanged) {
			// The revision advances before the inet check, so a skipped registration still uses
			// one up.
			if (deviceChanged) {
				serviceRevision = ServiceUtils.nextRevision(serviceRevision);
			}

			if (!localDevice.getRoutes().containsKey("inet")) {
				Log.warning("JmdnsManager", "skipping registerService as local device does not contain inet route");
				return;
			}

			int port = ((Route) localDevice.getRoutes().get("inet")).getUnsecurePort();


			// The revision is part of the name, so a bump gives the service a new name.
			String serviceName = ServiceUtils.buildServiceName(description.getSid(), localDevice.getUuid(), localHash, serviceRevision);

			Map<String, String> attrs = ServiceUtils.buildTxtAttributes("tcp", null, localDevice, description);

			// Drop attributes without a value
			for (Iterator<Map.Entry<String, String>> iterator = attrs.entrySet().iterator(); iterator.hasNext();) {
				if (StringUtil.isBlank((String) ((Map.Entry) iterator.next()).getValue())) {
					iterator.remove();
				}
			}


			ServiceInfo info = ServiceInfo.create(
					"_amzn-wplay._tcp.local.", serviceName, ServiceUtils.getSubtype(), port, 0, 0, attrs);
			try {
				jmdns.registerService(info);
				// Remembered only after registration succeeds, so a failure keeps the old values
				// for the next comparison.
				lastAccountHint = localHash;
				lastNetworkSnapshot = localDevice;
				Log.debug("JmdnsManager", "Successfully registered. Service Name: " + info.getName());
			} catch (IOException e) {
				Log.errorWithError("JmdnsManager", "Failed to register service", e);
			}
		}

		public final void acquireMulticastLock() {
			// A new lock is made only when none is held, so repeated starts do not stack acquires.
			if (multicastLock == null || !multicastLock.isHeld()) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				multicastLock = wifi.createMulticastLock("WP JMDNS Explorer");
				multicastLock.acquire();
				Log.debug("JmdnsManager", "Multicast Lock acquired");
			}
		}

		public final void releaseMulticastLock() {
			if (multicastLock != null && multicastLock.isHeld()) {
				multicastLock.release();
				// Set to null after release so the next acquire builds a fresh lock.
				multicastLock = null;
				Log.debug("JmdnsManager", "Multicast Lock released");
			}
		}

	}

	/**
	 * Written only by StartTask and StopTask on the main thread, and checked by every task before
	 * it touches the session.
	 */
	public boolean started;
	public JmdnsSession session;

	public JmdnsManager(Context context, DiscoveryAgent explorer) {
        session = new JmdnsSession(this, context, explorer);
        started = false;
	}

    public void search() {
        ThreadUtils.postToMainThread("JmdnsManager_srch", new Runnable() {

            public void run() {
                if (started) {
                    JmdnsSession.search(session);
                } else {
                    Log.error("JmdnsManager", "Out of Order search call. This should not happen");
                }
            }
        });
    }

    public void stopSearch() {
        ThreadUtils.postToMainThread("JmdnsManager_stopSrch", new Runnable() {

            public void run() {
                if (started) {
                    JmdnsSession.stopSearch(session);
                } else {
                    Log.error("JmdnsManager", "Out of Order stopSearch call. This should not happen");
                }
            }
        });
    }

    public void resetSearch(Device snapshot) {
        final Device finalSnapshot = snapshot;
        ThreadUtils.postToMainThread("JmdnsManager_rstSrch", new Runnable() {

            public void run() {
                if (started) {
                    JmdnsSession.resetSearch(session, finalSnapshot);
                } else {
                    Log.error("JmdnsManager", "Out of Order resetSearch call. This should not happen");
                }
            }
        });
    }

    public void resolve(String serviceType, String serviceName, String subType) {
        ThreadUtils.postToMainThread("JmdnsManager_resolve", new ResolveTask(serviceType, serviceName, subType));
    }

    public void clearDiscoveryCache() {
        ThreadUtils.postToMainThread("JmdnsManager_clrCacheDM2", new ClearDiscoveryCacheTask());
    }

    public void clearDiscoveredCache() {
        ThreadUtils.postToMainThread("JmdnsManager_clrCache", new ClearDiscoveredCacheTask());
    }

	public void addDiscoveryRecord(Description record) {
        ThreadUtils.postToMainThread("JmdnsManager_addDR", new AddDiscoveryRecordTask(record));
    }

    /**
     * The task asks the listener for its discovery store when it runs, not when start is called.
     */
    public void start(ExplorerEvents listener, WhisperlinkService registrar) {
        ThreadUtils.postToMainThread("JmdnsManager_start", new StartTask(listener, registrar));
    }

    public void stop() {
        ThreadUtils.postToMainThread("JmdnsManager_stop", new StopTask());
    }

    /** Nothing to resume: a paused search is started again through search. */
    public void resume() {
    }
}
