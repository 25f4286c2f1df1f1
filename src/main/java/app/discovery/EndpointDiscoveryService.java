/*
 * Keeps discovery filters registered by remote callbacks, works out which discovered service
 * endpoints match each filter, and pushes those lists to the callbacks through callbackCache.
 * addServiceFilter registers a filter and callback pair in filterRegistry, starts any-account and
 * timed searches, and sends the current matches. updateServicesForDevices applies registrar merge
 * results to every stored filter list and re-notifies on change. Timed searches collect explorer
 * IDs in refreshingExplorerIds and record PendingSearch entries; onSearchComplete, or the timer
 * after searchCompleteDelay, finishes them with REFRESH_COMPLETE. Locks are taken in the order
 * result-processor lock, then filterRegistry, then refreshingExplorerIds, whose monitor also
 * guards pendingSearches.
 */
package app.discovery;

import app.discovery2.DeviceCallback;
import app.discovery2.DeviceServices;
import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.DiscoveryProcessor;
import app.discovery2.DiscoveryService;
import app.discovery2.ServicesUpdateListener;
import app.discovery2.ServiceEndpointData;
import filter.DiscoveryFilter;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import app.util.Connection;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.ServiceNameMapper;
import app.util.StringUtil;
import app.util.ThreadUtils;
import platform.BaseSystemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class EndpointDiscoveryService extends BaseSystemService implements DiscoveryService {
    /**
     * Returned unchanged by createService as this service's description.
     */
    public static Description serviceDescription = new Description("amzn.endpoint", null, 3, 0, 0, (short) 1);
    /**
     * One minute, so 60000 ms; scheduleSearchTimer waits this long before SearchTimerTask cancels
     * the searches still running or completes them.
     */
    public static int searchCompleteDelay = (int) TimeUnit.MINUTES.toMillis(1);
    /**
     * Passed to the callback cache when a listener connection is added, typed to
     * ServicesUpdateListener.
     */
    public static ServicesUpdateListener.Client.Factory clientFactory = new ServicesUpdateListener.Client.Factory();
    public final RegistrarService registrar;
    public final CallbackConnectionCache callbackCache;
    public Device localDevice;
    /**
     * Explorer IDs with a timed search running, kept without duplicates by enableTimedSearch; its
     * monitor also guards pendingSearches.
     */
    public List<String> refreshingExplorerIds = new ArrayList();
    /**
     * Each entry waits for REFRESH_COMPLETE until its own explorer list is empty, or until
     * onSearchComplete(null) clears all of them.
     */
    public List<PendingSearch> pendingSearches = new ArrayList();
    /**
     * Only the latest timer is live, because scheduleSearchTimer cancels the previous one before
     * replacing it.
     */
    public Timer searchTimer = null;
    /**
     * Holds each filter's callbacks and the last service list sent for it; its monitor guards
     * localDevice and the registry updates.
     */
    public DiscoveryFilterRegistry filterRegistry;

    /**
     * Result of matchFilter; passed starts false, so a bare new FilterResult() is a non-match.
     */
    public static class FilterResult {
        public boolean passed = false;
        /**
         * Set to the filter's preferred transport list after matchFilter has moved the first
         * routable transport to the front; empty when the filter prefers none.
         */
        public List<String> matchedServices;
        public List<String> excludedServices;
        /**
         * Candidate transports: the device's route keys, or the preferred transports the device
         * has a route for.
         */
        public List<String> filtered;

        /**
         * The static helpers read or write one field each, and every setter returns the value it
         * stored.
         */
        public static boolean isMatch(FilterResult r) {
            return r.hasMatch();
        }

        public static List<String> getMatchedServices(FilterResult r) {
            return r.matchedServices;
        }

        public static List<String> setMatchedServices(FilterResult r, List<String> list) {
            r.matchedServices = list;
            return list;
        }

        public static List<String> setCandidates(FilterResult r, List<String> list) {
            r.filtered = list;
            return list;
        }

        public static List<String> getExcludedServices(FilterResult r) {
            return r.excludedServices;
        }

        public static List<String> setExcludedServices(FilterResult r, List<String> list) {
            r.excludedServices = list;
            return list;
        }

        public static boolean setPassed(FilterResult r, boolean z) {
            r.passed = z;
            return z;
        }

        /**
         * Needs passed and at least one candidate; a non-match built by the default constructor
         * has filtered null, and the passed check short-circuits before it is read.
         */
        public final boolean hasMatch() {
            return this.passed && !this.filtered.isEmpty();
        }
    }

    public static class PendingSearch {
        public DiscoveryFilter filter;
        public DeviceCallback callback;
        public List<String> explorerIds = new ArrayList();

        /**
         * Explorer IDs are copied into this entry's own list, so onSearchComplete can remove from
         * it without touching the caller's list.
         */
        public PendingSearch(DiscoveryFilter discoveryFilter, DeviceCallback callback, List<String> explorerIds) {
            this.filter = discoveryFilter;
            this.callback = callback;
            this.explorerIds.addAll(explorerIds);
        }
    }

    public class SearchTimerTask extends TimerTask {
        public SearchTimerTask() {
        }

        @Override
        public void run() {
            // The searches complete after the lock is released: their callbacks may take the
            // filterRegistry lock, which is taken before this one elsewhere.
            boolean complete = false;
            synchronized (EndpointDiscoveryService.this.refreshingExplorerIds) {
                try {
                    Log.debug("EndpointDiscoveryService", String.format("Complete search for: %s", new Object[]{EndpointDiscoveryService.this.refreshingExplorerIds}));
                    if (EndpointDiscoveryService.this.refreshingExplorerIds.isEmpty()) {
                        complete = true;
                    } else {
                        // Hands the registrar a copy of the outstanding IDs; the pending searches
                        // are left in place until onSearchComplete is called for them.
                        EndpointDiscoveryService.this.registrar.cancelSearch(new ArrayList(EndpointDiscoveryService.this.refreshingExplorerIds));
                    }
                } catch (TException e) {
                    Log.errorWithError("EndpointDiscoveryService", "Exception in canceling searches", e);
                    // Clearing the IDs on failure lets the onSearchComplete(null) call below
                    // finish every pending search instead of leaving them waiting.
                    EndpointDiscoveryService.this.refreshingExplorerIds.clear();
                    complete = true;
                }
            }
            if (complete) {
                EndpointDiscoveryService.this.onSearchComplete(null);
            }
        }
    }

    /**
     * Selects which ServicesUpdateListener method invokeCallback calls.
     */
    public enum UpdateType {
        SERVICE_UPDATE,
        REFRESH_COMPLETE
    }

    public EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.registrar = registrarService;
        this.callbackCache = callbackConnectionCache;
        this.filterRegistry = new DiscoveryFilterRegistry();
    }

    /**
     * Scans by device UUID, removes and returns the first matching entry, and returns null when
     * none matches; later entries with the same UUID stay.
     */
    public static ServiceEndpointData removeServiceInfo(List<ServiceEndpointData> services, String uuid) {
        int size = services.size();
        for (int i = 0; i < size; i++) {
            if (uuid.equals(services.get(i).getDevice().getUuid())) {
                return services.remove(i);
            }
        }
        return null;
    }

    public final boolean isAnyAccountActive() {
        // True exactly when the registry reports an unresolved filter.
        return this.filterRegistry.hasUnresolvedFilter();
    }

    /**
     * Removes one filter and callback pair and closes the callback connection only when no other
     * filter still uses that callback. Its pending searches are then dropped so no
     * REFRESH_COMPLETE is sent for it. The two locks are taken one after the other, never nested.
     */
    public final void removeCallback(DiscoveryFilter discoveryFilter, DeviceCallback deviceCallback) {
        if (deviceCallback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        synchronized (this.filterRegistry) {
            this.filterRegistry.removeFilter(discoveryFilter, deviceCallback);
            if (!this.filterRegistry.hasCallback(deviceCallback)) {
                removeListener(deviceCallback);
            }
        }
        synchronized (this.refreshingExplorerIds) {
            Iterator it = this.pendingSearches.iterator();
            while (it.hasNext()) {
                PendingSearch pendingSearch = (PendingSearch) it.next();
                // Filters are compared with equals and callbacks with isEqualTo.
                if (pendingSearch.filter.equals(discoveryFilter) && deviceCallback.isEqualTo(pendingSearch.callback)) {
                    it.remove();
                }
            }
        }
    }

    private void verifyConnectivity(List<Device> list) {
        // A RuntimeException from the registrar is logged and swallowed, so buildServiceList still
        // returns its list.
        try {
            this.registrar.verifyConnectivity(list);
        } catch (RuntimeException e) {
            Log.errorWithError("EndpointDiscoveryService", "Exception in verifying connectivity with registrar", e);
        }
    }

    /**
     * Each call restarts the one-minute window on a new Timer thread. Example: searches started at
     * t=0 and t=30s complete together at t=90s.
     */
    public final void scheduleSearchTimer() {
        if (this.searchTimer != null) {
            this.searchTimer.cancel();
        }
        this.searchTimer = new Timer("ServiceDiscoveryTimer");
        this.searchTimer.schedule(new SearchTimerTask(), (long) searchCompleteDelay);
        Log.debug("EndpointDiscoveryService", String.format("scheduled search complete, %d", new Object[]{Integer.valueOf(searchCompleteDelay)}));
    }

    public void setLocalDevice(Device localDevice) {
        // Set under the filterRegistry lock, which is also held when matchFilter reads localDevice
        // from addServiceFilter, refresh and updateServicesForDevices.
        synchronized (this.filterRegistry) {
            this.localDevice = localDevice;
        }
    }

    /**
     * Passive filters never trigger this search. The search is posted to the main thread rather
     * than made inline, and only when an unresolved filter exists, so the third searchAll
     * argument, !anyAccount, is always false.
     */
    public final void enableAnyAccountSearch(final DiscoveryFilter filter) {
        if (filter.isPassive()) {
            Log.debug("EndpointDiscoveryService", String.format("skip passive all account search: %s", new Object[]{filter}));
            return;
        }
        final boolean anyAccount = isAnyAccountActive();
        Log.debug("EndpointDiscoveryService", String.format("turnOnAnyAccountSearch, any account: %b", new Object[]{Boolean.valueOf(anyAccount)}));
        if (anyAccount) {
            ThreadUtils.postToMainThread("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        EndpointDiscoveryService.this.registrar.searchAll(null, null, !anyAccount);
                    } catch (TException e) {
                        Log.errorWithError("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Starts only when the filter is timed or names active transports. The mapped explorer IDs are
     * added to refreshingExplorerIds at once. The searches, the pending entry and the timer follow
     * on the main thread. A timed filter with no active transports makes no registrar call but
     * still records a pending search with an empty explorer list, which the next onSearchComplete
     * or the timer completes.
     */
    public final void enableTimedSearch(final DiscoveryFilter filter, final DeviceCallback callback) {
        boolean isTimedSearch = filter.isTimedSearch();
        final List<String> activeTransports = filter.getActiveTransports();
        Log.debug("EndpointDiscoveryService", String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", new Object[]{filter, Boolean.valueOf(isTimedSearch), activeTransports}));
        if (isTimedSearch || !activeTransports.isEmpty()) {
            // The mapped names are copied into a list of their own that the posted Runnable
            // captures.
            final List<String> mapServiceNames = new ArrayList<String>(ServiceNameMapper.mapServiceNames(activeTransports));
            synchronized (this.refreshingExplorerIds) {
                for (String explorerId : mapServiceNames) {
                    if (!this.refreshingExplorerIds.contains(explorerId)) {
                        this.refreshingExplorerIds.add(explorerId);
                    }
                }
            }
            ThreadUtils.postToMainThread("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!mapServiceNames.isEmpty()) {
                            Log.debug("EndpointDiscoveryService", String.format("turn on timed active transport searches, same account: %b, explorers: %s", new Object[]{Boolean.valueOf(filter.isSameAccount()), mapServiceNames}));
                            EndpointDiscoveryService.this.registrar.searchAll(null, mapServiceNames, filter.isSameAccount());
                        }
                        // Recorded after the registrar call, so a TException from it means no
                        // pending search and no timer for this filter.
                        EndpointDiscoveryService.this.addPendingSearch(filter, callback, mapServiceNames);
                        // Restarting the timer also delays completion of every earlier timed
                        // search.
                        EndpointDiscoveryService.this.scheduleSearchTimer();
                    } catch (TException e) {
                        Log.errorWithError("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Added under the refreshingExplorerIds monitor, which onSearchComplete and removeCallback
     * also hold while walking pendingSearches.
     */
    public final void addPendingSearch(DiscoveryFilter filter, DeviceCallback callback, List<String> explorerIds) {
        synchronized (this.refreshingExplorerIds) {
            this.pendingSearches.add(new PendingSearch(filter, callback, explorerIds));
        }
    }

    public final void storeFilterServices(DiscoveryFilter filter, List<ServiceEndpointData> services) {
        // Replaces the stored list, so the registry keeps whatever the callbacks were last sent.
        this.filterRegistry.setFilters(filter, services);
    }

    @Override
    public boolean refresh(Map map, DeviceCallback callback) {
        Log.info("EndpointDiscoveryService", String.format("refresh: %s", new Object[]{map}));
        if (map == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        } else {
            // A new filter is built from the map; registry lookups depend on it being equal to the
            // registered one.
            DiscoveryFilter discoveryFilter = new DiscoveryFilter(map);
            if (discoveryFilter.isTimedSearch()) {
                synchronized (this.registrar.getDiscoveryManager().getResultProcessor().getLock()) {
                    synchronized (this.filterRegistry) {
                        if (this.filterRegistry.getCallbacks(discoveryFilter).contains(callback)) {
                            this.filterRegistry.removeFilters(discoveryFilter);
                            enableTimedSearch(discoveryFilter, callback);
                            notifyServiceUpdate(discoveryFilter, getServicesForFilter(discoveryFilter));
                            return true;
                        }
                        Log.debug("EndpointDiscoveryService", "Skip refresh. Do not know the filter/callback");
                        return false;
                    }
                }
            }
            Log.debug("EndpointDiscoveryService", "Skip refresh. Not a timed search");
            return false;
        }
    }

    @Override
    public Object asBinder() {
        return this;
    }

    @Override
    public void removeServiceFilter(Map filter, DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        }
        removeCallback(new DiscoveryFilter(filter), callback);
    }

    @Override
    public Class[] getSupportedInterfaces() {
        // Callbacks are reached through the ServicesUpdateListener interface only.
        return new Class[]{ServicesUpdateListener.class};
    }

    @Override
    public Description createService() {
        return serviceDescription;
    }

    /**
     * A non-null ID that is not currently refreshing is ignored, so repeated or unknown
     * completions do nothing. Example: pending A waits on [x, y] and B on [y];
     * onSearchComplete("y") completes B, and onSearchComplete("x") then completes A. A null ID
     * completes every pending search. Callbacks run after the lock is released.
     */
    public void onSearchComplete(String explorerId) {
        List completedSearches = new ArrayList();
        synchronized (this.refreshingExplorerIds) {
            if (explorerId != null && !this.refreshingExplorerIds.remove(explorerId)) {
                return;
            }
            Log.debug("EndpointDiscoveryService", String.format("searchComplete with %s, refreshingExplorerIds is now: %s", new Object[]{explorerId, this.refreshingExplorerIds}));
            Iterator it = this.pendingSearches.iterator();
            while (it.hasNext()) {
                PendingSearch pendingSearch = (PendingSearch) it.next();
                if (explorerId == null) {
                    pendingSearch.explorerIds.clear();
                } else {
                    pendingSearch.explorerIds.remove(explorerId);
                }
                Log.debug("EndpointDiscoveryService", String.format("updated activeExplorerIds to %s for filter %s", new Object[]{pendingSearch.explorerIds, pendingSearch.filter}));
                if (pendingSearch.explorerIds.isEmpty()) {
                    completedSearches.add(pendingSearch);
                    it.remove();
                }
            }
        }
        Iterator completedIterator = completedSearches.iterator();
        while (completedIterator.hasNext()) {
            PendingSearch completedSearch = (PendingSearch) completedIterator.next();
            invokeCallback(completedSearch.callback, completedSearch.filter, UpdateType.REFRESH_COMPLETE, null);
        }
    }

    /**
     * If the cache rejects the listener, the failure is only logged, and addServiceFilter still
     * registers the filter.
     */
    public final void addServiceListener(DeviceCallback listener) {
        try {
            this.callbackCache.addCallbackConnection(listener, clientFactory, ServicesUpdateListener.class);
        } catch (IllegalArgumentException e) {
            Log.warning("EndpointDiscoveryService", "Illegal add listener argument: " + WhisperLinkUtil.describeDeviceCallback(listener) + " Reason:" + e.getMessage());
        }
    }

    /**
     * Duplicates are detected with Device equals, so each device is verified once.
     */
    public final void addDeviceIfAbsent(List<Device> devices, Device device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    /**
     * A blank key returns an empty list without querying the result processor; otherwise the
     * processor's entries for that key are filtered.
     */
    public final List<ServiceEndpointData> getServicesForFilter(DiscoveryFilter discoveryFilter) {
        String key = discoveryFilter.getKey();
        return StringUtil.isBlank(key) ? Collections.emptyList() : buildServiceList(discoveryFilter, this.registrar.getDiscoveryManager().getResultProcessor().getServices(key));
    }

    /**
     * Only the first Description of each DeviceServices is used. Each device is matched with no
     * route list and without merge handling. Matching devices are collected once each and checked
     * in a single registrar connectivity call.
     */
    public final List<ServiceEndpointData> buildServiceList(DiscoveryFilter filter, List<DeviceServices> deviceServicesList) {
        List services = new ArrayList();
        List devices = new ArrayList();
        for (DeviceServices deviceServices : deviceServicesList) {
            Device device = deviceServices.getDevice();
            Description description = (Description) deviceServices.getServices().get(0);
            FilterResult matchFilter = matchFilter(filter, device, Collections.emptyList(), false);
            if (FilterResult.isMatch(matchFilter)) {
                Log.debug("EndpointDiscoveryService", String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s", new Object[]{WhisperLinkUtil.summarizeDevice(device), description, FilterResult.getMatchedServices(matchFilter)}));
                services.add(new ServiceEndpointData(device, description, FilterResult.getMatchedServices(matchFilter)));
                addDeviceIfAbsent(devices, device);
            } else {
                Log.debug("EndpointDiscoveryService", "getServicesForFilter: did not pass filter, uuid=" + device.getUuid());
            }
        }
        verifyConnectivity(devices);
        return services;
    }

    public final void notifyServiceUpdate(DiscoveryFilter filter, List<ServiceEndpointData> list) {
        // The list is stored before callbacks run, so a callback that reads the registry sees the
        // list it was sent.
        storeFilterServices(filter, list);
        notifyCallbacks(filter, UpdateType.SERVICE_UPDATE, list);
    }

    public final void notifyCallbacks(DiscoveryFilter filter, UpdateType type, List<ServiceEndpointData> servicesData) {
        List callbacks = this.filterRegistry.getCallbacks(filter);
        // With no callbacks registered, the update is logged and not sent, though the list is
        // already stored.
        if (callbacks.isEmpty()) {
            Log.warning("EndpointDiscoveryService", String.format("There is no callback for filter:%s", new Object[]{filter}));
            return;
        }
        Log.debug("EndpointDiscoveryService", String.format("Listener count for %s is %d", new Object[]{filter, Integer.valueOf(callbacks.size())}));
        Iterator it = callbacks.iterator();
        while (it.hasNext()) {
            invokeCallback((DeviceCallback) it.next(), filter, type, servicesData);
        }
    }

    /**
     * The callback is copied and the copy's device refreshed before dispatch, while the original
     * is used for any removal. Error code 1006 or a NO_CALLBACK_DATA result removes the filter and
     * callback pair; a rejected execution is only logged.
     */
    public final void invokeCallback(final DeviceCallback deviceCallback, final DiscoveryFilter discoveryFilter, final UpdateType updateType, final List<ServiceEndpointData> list) {
        DeviceCallback deviceCallbackCopy = deviceCallback.copy();
        WhisperLinkUtil.refreshDevice(deviceCallbackCopy);
        CallbackConnectionCache.CallbackResult result = this.callbackCache.invokeEventCallback(deviceCallbackCopy, new Connection.ResponseHandler() {
            @Override
            public boolean handleResponse(Object client) throws TException {
                return notifyListener((ServicesUpdateListener.Iface) client);
            }

            public boolean notifyListener(ServicesUpdateListener.Iface service) throws TException {
                // The listener's boolean reply is returned to the callback cache.
                switch (updateType) {
                    case SERVICE_UPDATE:
                        Log.info("EndpointDiscoveryService", String.format("servicesUpdate: cb=%s filter=%s count=%d", new Object[]{WhisperLinkUtil.describeDeviceCallback(deviceCallbackCopy), discoveryFilter, Integer.valueOf(list.size())}));
                        return service.servicesUpdate(discoveryFilter.toMap(), list);
                    case REFRESH_COMPLETE:
                        Log.info("EndpointDiscoveryService", String.format("refreshComplete cb:%s, filter:%s", new Object[]{WhisperLinkUtil.describeDeviceCallback(deviceCallbackCopy), discoveryFilter}));
                        return service.refreshComplete(discoveryFilter.toMap());
                    default:
                        // Reached only by an UpdateType that has no case above.
                        throw new TException("Method is not found: " + updateType);
                }
            }

            @Override
            public void onErrorCode(int errorCode) {
                Log.error("EndpointDiscoveryService", "Failed to connect to service updated callback: " + errorCode);
                if (1006 == errorCode) {
                    EndpointDiscoveryService.this.removeCallback(discoveryFilter, deviceCallback);
                }
            }
        });
        if (CallbackConnectionCache.CallbackResult.NO_CALLBACK_DATA == result) {
            removeCallback(discoveryFilter, deviceCallback);
        } else if (CallbackConnectionCache.CallbackResult.REJECTED_EXCEPTION == result) {
            Log.warning("EndpointDiscoveryService", "RejectedExecutionException when invokeCachedCallbackForDevice for " + WhisperLinkUtil.describeDeviceCallback(deviceCallback));
        }
    }

    public final void removeListener(DeviceCallback callback) {
        // A rejected removal is logged, not thrown, so removeCallback still finishes its
        // pending-search cleanup.
        try {
            this.callbackCache.removeCallbackConnection(callback);
        } catch (IllegalArgumentException e) {
            Log.warning("EndpointDiscoveryService", "Illegal remove listener argument: " + WhisperLinkUtil.describeDeviceCallback(callback) + " Reason:" + e.getMessage());
        }
    }

    public final FilterResult matchFilter(DiscoveryFilter discoveryFilter, Device device, List<String> list, boolean isMergeDevice) {
        // Explicit filters use matchesExplicit and others matchesDefault, both checked against
        // localDevice; a failed check gives a non-match.
        if (discoveryFilter.isExplicit() ? !discoveryFilter.matchesExplicit(device, this.localDevice) : !discoveryFilter.matchesDefault(device, this.localDevice)) {
            return new FilterResult();
        }
        List preferredTransports = discoveryFilter.getPreferredTransports();
        // With no preferred transports, every route key of the device is a candidate.
        List candidates = preferredTransports.isEmpty() ? new ArrayList(device.getRoutes().keySet()) : new ArrayList(preferredTransports);
        if (!preferredTransports.isEmpty()) {
            // keep only the preferred transports the device has a route for
            for (int size = candidates.size() - 1; size >= 0; size--) {
                if (!device.getRoutes().containsKey(candidates.get(size))) {
                    candidates.remove(size);
                }
            }
            // move the first usable transport to the front of the preferred list
            if (preferredTransports.size() > 1 && !candidates.isEmpty()) {
                // This reorders the list returned by getPreferredTransports. Example: preferred
                // [a, b, c] and routes {b, c} give candidates [b, c] and preferred [b, a, c].
                preferredTransports.remove(candidates.get(0));
                preferredTransports.add(0, candidates.get(0));
            }
        }
        FilterResult filterResult = new FilterResult();
        FilterResult.setPassed(filterResult, true);
        FilterResult.setMatchedServices(filterResult, preferredTransports);
        FilterResult.setCandidates(filterResult, candidates);
        // For a device that replaces an earlier entry, excluded holds the candidates missing from
        // the given route list; candidates [b, c] with routes [c] leave excluded [b].
        if (isMergeDevice) {
            FilterResult.setExcludedServices(filterResult, new ArrayList(candidates));
            for (int index = FilterResult.getExcludedServices(filterResult).size() - 1; index >= 0; index--) {
                if (list.contains(FilterResult.getExcludedServices(filterResult).get(index))) {
                    FilterResult.getExcludedServices(filterResult).remove(index);
                }
            }
        }
        return filterResult;
    }

    @Override
    public TProcessor createProcessor() {
        return new DiscoveryProcessor(this);
    }

    @Override
    public void addServiceFilter(Map filter, DeviceCallback callback) {
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        } else {
            synchronized (this.registrar.getDiscoveryManager().getResultProcessor().getLock()) {
                synchronized (this.filterRegistry) {
                    DiscoveryFilter discoveryFilter = new DiscoveryFilter(filter);
                    if (!this.filterRegistry.getCallbacks(discoveryFilter).contains(callback)) {
                        addServiceListener(callback);
                        this.filterRegistry.addFilter(discoveryFilter, callback);
                    }
                    enableAnyAccountSearch(discoveryFilter);
                    enableTimedSearch(discoveryFilter, callback);
                    notifyServiceUpdate(discoveryFilter, getServicesForFilter(discoveryFilter));
                }
            }
        }
    }

    public void updateServicesForDevices(List<DiscoveryResultProcessor.MergeResult> mergeResults) {
        synchronized (this.filterRegistry) {
            // Each filter's stored list is copied and rebuilt from the merge results; a filter is
            // notified only if its list changed.
            for (DiscoveryFilter filter : (Set<DiscoveryFilter>) this.filterRegistry.getKeys()) {
                List services = new ArrayList();
                services.addAll(this.filterRegistry.getFilters(filter));
                // entries replacing an earlier one of the same device; reported once without them before being added back
                List replacedServices = new ArrayList();
                boolean hasChange = false;
                Iterator it = mergeResults.iterator();
                while (it.hasNext()) {
                    DiscoveryResultProcessor.MergeResult mergeResult = (DiscoveryResultProcessor.MergeResult) it.next();
                    // A lost service removes the device's entry, and that counts as a change only
                    // if an entry was actually removed.
                    if (mergeResult.getServicesLost().containsKey(filter.getKey())) {
                        hasChange |= removeServiceInfo(services, mergeResult.getResult().getDevice().getUuid()) != null;
                        continue;
                    }
                    Description description = (Description) mergeResult.getServicesFound().get(filter.getKey());
                    if (description == null) {
                        // Merge results with no device, route or service change for this key leave
                        // the filter untouched.
                        if (!mergeResult.isDeviceChanged() && mergeResult.getRoutes().isEmpty() && !mergeResult.getServicesChanged().containsKey(filter.getKey())) {
                            continue;
                        }
                        for (Description service : (List<Description>) mergeResult.getResult().getServices()) {
                            // The description is taken from the device's own service list by
                            // matching sid against the filter key.
                            if (service.getSid().equals(filter.getKey())) {
                                description = service;
                                break;
                            }
                        }
                        if (description == null) {
                            continue;
                        }
                        ServiceEndpointData serviceInfo = removeServiceInfo(services, mergeResult.getResult().getDevice().getUuid());
                        // Removing the old entry counts as a change even when the re-match below
                        // fails, so callbacks see the device drop out.
                        hasChange |= serviceInfo != null;
                        FilterResult matchFilter = matchFilter(filter, mergeResult.getResult().getDevice(), mergeResult.getRoutes(), serviceInfo != null);
                        if (!FilterResult.isMatch(matchFilter)) {
                            continue;
                        }
                        ServiceEndpointData updatedServiceInfo = new ServiceEndpointData(mergeResult.getResult().getDevice(), description, FilterResult.getMatchedServices(matchFilter));
                        // The new entry is held back as a replacement when an old one existed and
                        // either no candidate is outside the reported routes or the service itself
                        // changed; otherwise it is appended at once.
                        if (serviceInfo != null && (FilterResult.getExcludedServices(matchFilter).isEmpty() || mergeResult.getServicesChanged().containsKey(filter.getKey()))) {
                            replacedServices.add(updatedServiceInfo);
                        } else {
                            services.add(updatedServiceInfo);
                        }
                    } else {
                        // A newly found service is matched as a fresh device, with no merge
                        // exclusions.
                        FilterResult filterResult = matchFilter(filter, mergeResult.getResult().getDevice(), mergeResult.getRoutes(), false);
                        if (!FilterResult.isMatch(filterResult)) {
                            continue;
                        }
                        services.add(new ServiceEndpointData(mergeResult.getResult().getDevice(), description, FilterResult.getMatchedServices(filterResult)));
                    }
                    hasChange = true;
                }
                // Example: stored [A for dev1] and a service change on dev1 make A a replacement,
                // so callbacks first get [] and then [A].
                if (hasChange) {
                    if (!replacedServices.isEmpty()) {
                        List copy = new ArrayList();
                        copy.addAll(services);
                        notifyServiceUpdate(filter, copy);
                        services.addAll(replacedServices);
                    }
                    notifyServiceUpdate(filter, services);
                }
            }
        }
    }
}
