package app.discovery;

import app.discovery2.Description;
import app.discovery2.Device;
import app.discovery2.Route;
import app.util.DeviceUtils;
import app.util.WhisperLinkUtil;
import app.util.Log;
import app.util.Log.LogHandler.MetricType;
import platform.PlatformCoreManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>
 * Keeps the services and per-transport routes discovered for a device and
 * filters them by the transports that are currently enabled.
 * </p>
 */
public class DeviceServicesRecord {

    /**
     * Outcome of checkFilter: matches is true when the device entry or a route entry changed, and
     * usesInet is true when the route was stored in a per-transport record.
     */
    public static class FilterResult {
        public boolean matches;                
        public boolean usesInet;
        
        public FilterResult( boolean matches, boolean usesInet ) {
            this.matches = matches;
            this.usesInet = usesInet;
        }
    }

    /**
     * Keyed by description sid. enabled maps transport code to Boolean; records maps transport
     * code to a Device holding only that transport's routes.
     */
    public final Map services;
    public final Map enabled;
    public Map records;
    public Device baseRecord;
    /**
     * Most preferred transport first. resetPreferences leaves it as mdns then tclocal, and promote
     * only reorders names already present.
     */
    public LinkedList preferenceOrder;
    
    public DeviceServicesRecord( Device dev ) {
        this(dev, null);
    }
    
    public DeviceServicesRecord( Device dev, Description s ) {
        if ( dev != null ) {
            // The base record is a copy with routes cleared, so routes come only from later
            // checkFilter merges or from records.
            baseRecord = new Device(dev);
            baseRecord.routes = null;
        }
        services = new HashMap();
        if ( s != null ) {
            services.put( s.getSid(), s );
        }
        enabled = new HashMap();
        records = new HashMap();
        preferenceOrder = new LinkedList();
        resetPreferences();
    }
    
    /**
     * Two routes count as equivalent when updateRouteFields reports a change from copying b onto
     * a; a null a is compared as an empty Route. Callers read a false result as "differs".
     */
    public static boolean equivalent( Route a, Route b ) {
        if ( a == null ) {
            return b == null || DeviceUtils.updateRouteFields(new Route(), b);
        }
        return DeviceUtils.updateRouteFields(a.deepCopy(), b);
    }

    public static boolean isTclocalInet(DiscoveryAgent agent, String transportName){
        boolean localMatch = false;
        if(    "tclocal".equals(agent.getTransportCode())
            && "inet".equals(transportName)){
            localMatch=true;
        }
        return localMatch;
    }
    
    /**
     * Returns false if there wasn't a service enabled for this transport
     */
    public synchronized boolean disableService(DiscoveryAgent svc) {
        String transportCode = svc.getTransportCode();
        
        // A transport with no entry is treated as disabled, so disabling a never-enabled transport
        // returns false and leaves the map unchanged.
        boolean isEnabled = enabled.containsKey(transportCode) && ((Boolean)enabled.get(transportCode)).booleanValue();
        if ( isEnabled ) {
            enabled.put( transportCode, Boolean.FALSE );
            if ( records.containsKey( transportCode ) ) {
                Device record = (Device)records.get( transportCode );
                refreshEnabledStates( record );
            }
            return true;
        }
        return false;
    }
    
    public synchronized boolean isEnabled( String transport ) {
        boolean isEnabled = false;
        if ( enabled.containsKey( transport ) ) {
            isEnabled = ((Boolean)enabled.get( transport )).booleanValue();
        }
        return isEnabled;
    }
    
    /**
     * Does nothing before a base record exists. Only entries can be turned off here; a transport
     * is never re-enabled by this method.
     */
    public synchronized void refreshEnabledStates( Device record ) {
        if ( baseRecord == null ) {
            return;
        }
        
        Route activeAddress = getAddress( record, "inet" );
        
        // disable every transport whose inet address differs from the given record's
        for ( Iterator it = records.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next(); 
            
            // The comparison also runs against the given record itself, so that record's own
            // transport can be disabled too.
            if ( !equivalent( activeAddress, getAddress( (Device)e.getValue(), "inet" ) ) ) {
                enabled.put( e.getKey(), Boolean.FALSE );
            }
        }
    }
    
    public synchronized boolean removeService( String sid ) {
        boolean isServiceExist = false;
        if ( services.containsKey( sid ) ) {
            services.remove( sid );
            isServiceExist = true;
        }
        return isServiceExist;
    }
    
    public final synchronized boolean setEnabled( String transport, Boolean value ) {
        // Unboxes value, so a null value throws. A transport missing from enabled counts as false,
        // which means setting FALSE on it reports no change and stores nothing.
        if ( isEnabled( transport ) != value.booleanValue() ) {
            
            // do before mutation
            Set before = getEnabledServicesFor( "inet" );
            
            enabled.put( transport, value );
            
            // report the discovery configuration as metrics
            try {
                // Failures while building metrics are only logged; the enabled state is already
                // stored and the method still returns true.
                if(value && getServiceTypes(transport).contains("inet")) {
					logEnabled(transport);
                }
                SortedSet after = getEnabledServicesFor( "inet" );
                if ( before.size() != after.size() ) {
					logExplorers(after);
                }
            } catch ( Exception e ) {
                Log.debugWithError("DeviceServicesRecord", "Caught error when generating ", e);
            }
            
            return true;
        }
        return false;
    }
    
    /** 
     * sets value for specified transport and return false if there wasn't a
     * service for that transport.
     */
    public synchronized boolean enableService( DiscoveryAgent svc, Device device ) {
        String transport = svc.getTransportCode();
        
        // Must run before checkFilter, because the promotion below depends on whether this call
        // changed the state.
        boolean changed = setEnabled( transport, Boolean.TRUE );
        
        // Merges into baseRecord, so the stored record is updated even when the transport was
        // already enabled.
        FilterResult result = checkFilter( svc, baseRecord, device, this );
                
        boolean preferred = result.usesInet;
        if ( changed && preferred ) {
            boolean tclocalInet = isTclocalInet(svc,"inet");
            // promote transport if matching/enabled, but do not promote tclocal inet
            if (!tclocalInet){ 
                promote( svc.getTransportCode() );
            }
        }
        return changed || result.matches;
    }
    
    /** 
     * <p>
     * Merges the discovered device into the existing record and, for inet
     * transports, into the per-transport record of the filter.
     * </p> 
     * 
     * @param svc discovery agent
     * @param record record already discovered
     * @param ds currently discovered device
     * @param filter record holding the per-transport records, may be null
     * @return whether anything was updated and whether the inet route was used
     */
    public static FilterResult checkFilter(DiscoveryAgent svc, Device record, Device ds,DeviceServicesRecord filter) {
        // With either side null, nothing is merged and the result is (false, false).
        if ( ds != null && record != null ) {
            boolean entryUpdate = DeviceUtils.updateDeviceInfo( record, ds );
            
            boolean transportUpdate = false;
            String transport = svc.getTransportName();
            
            boolean isPreferred = false;
            
            // inet routes are kept in the per-transport record
            if ( filter != null && "inet".equals( transport ) ) {
                                            
                // Inet routes go into the record for the agent's transport code rather than the
                // shared record; buildMergedRecord later picks one of them by preference.
                transportUpdate |= DeviceUtils.updateRouteEntry(filter.getOrCreateRecord( svc.getTransportCode() ), ds, transport, true);
                isPreferred = true;
            } else {
                transportUpdate |= DeviceUtils.updateRouteEntry(record, ds, transport, true);
            }
            boolean matches = entryUpdate || transportUpdate;
            return new FilterResult( matches, isPreferred );
            
        }
        return new FilterResult( false, false );
    }
    
    /** 
     * <p>
     * Adds the specified description to the list of service to be displayed,
     * only if already there is no similar description has found.
     * </p> 
     * 
     * @param ds description Description
     */
    public synchronized boolean addService( Description ds ) {
        String rowkey = ds.getSid();
        if ( services.containsKey( rowkey ) ) {
            Description d = (Description)services.get( rowkey );
            // An existing description is replaced only when it differs, so repeated identical
            // discoveries report no change.
            if ( !d.matches( ds ) ) {
                services.put( rowkey, ds );
                return true;
            }
            return false;
        }
        
        services.put( rowkey, ds );
        return true;
    }
    
	public final void logEnabled(final String transport){
		final String discoveryKey = discoveryKey(transport);
		final MetricType type = MetricType.COUNTER;
		final double value = 1.0;
		
		Log.metric(
				null,
				discoveryKey,
				type,
				value
		);
	}
	
	public final void logExplorers(final SortedSet activeTransports) {
		final String key = explorersKey(activeTransports);
		final MetricType type = MetricType.COUNTER;
		final double value = 1.0;
		
		Log.metric(
	            null,
	            key,
	            type,
	            value
	    );
	}
	
	public final synchronized void promote( String transport ) {
        // A transport that is not in the list is ignored rather than added.
        if ( preferenceOrder.remove( transport ) ) {
            preferenceOrder.addFirst( transport );
        }
    }
    
    public final synchronized Device buildMergedRecord() {
        // Throws when the record was built with a null device, because baseRecord is then null.
        Device record = baseRecord.copy();
        
        String preferred = getPreferred( getEnabledNames() );
        if ( preferred == null ) {
            // When nothing is enabled, falls back to the preferred transport among all transports
            // ever seen, so an inet route is still shown.
            preferred = getPreferred( enabled.keySet() );
        }
        
        if ( preferred != null ) {
            // Creates an empty record if the transport has none, in which case a null inet route
            // is stored.
            Device d = getOrCreateRecord( preferred );
            Route r = getAddress( d, "inet" );
            record.putToRoutes( "inet", r );
        }

        return record;
    }
    
    /** 
     * If isVisible is true, returns a copy of the merged record that keeps only
     * the routes of enabled transports, or null if nothing is enabled.
     * 
     * If isVisible is false, returns the merged record unchanged.
     */
    public synchronized Device getRecord( boolean isVisible ) {
        Device record = buildMergedRecord();
        
        // Local devices count as enabled through isAnyEnabled, so they take this branch.
        if (isAnyEnabled() && isVisible){
            return retainActiveRoutes( record );
        }
        if ( isVisible ) {
            return null;
        }
        return record;
    }
    
    public Device mergeRoutes() {        
        Device record = baseRecord.copy();
        
        Map routes = new HashMap();
        for ( Iterator it = records.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next(); 
            Device d = (Device)e.getValue();
            
            Map dRoutes = d.getRoutes();
            if ( dRoutes != null ) {
                for ( Iterator routeIter = dRoutes.entrySet().iterator(); routeIter.hasNext(); ) {
                    Map.Entry route = (Map.Entry)routeIter.next();
                    // Routes are keyed by route type, as in each record. Base routes are added
                    // afterwards and win on key clashes.
                    routes.put( route.getKey(), route.getValue() );
                }
            }
        }
        Map baseRoutes = baseRecord.getRoutes();
        if ( baseRoutes != null ) {
            for ( Iterator routeIter = baseRoutes.entrySet().iterator(); routeIter.hasNext(); ) {
                Map.Entry route = (Map.Entry)routeIter.next();
                routes.put( route.getKey(), route.getValue() );
            }
        }
        record.setRoutes( routes );
        
        return record;        
    }
    
    public final Route getAddress( Device d, String type ) {
        if ( d == null ) {
            return null;
        }
        Map rs = d.routes;
        if ( rs == null || rs.size() == 0 ) {
            return null;
        }
        
        Route r = (Route)rs.get( type );
        return r;
    }
    
    /** 
     * Remove any routes that currently have enabled discovery agents from
     * the supplied Device description
     */
    public final Device removeActiveRoutes( Device record ) {
        Iterator it = getEnabledRoutes().iterator();
        while ( it.hasNext() ) {
            String route = (String)it.next();
            // Enabled routes are transport names taken from getServiceTypes, and they are removed
            // by those names as keys.
            record.getRoutes().remove( route );
        }
        
        return record;
    }
    
    /** 
     * Remove all routes except those associated with enabled discovery agents
     * from the supplied Device description.
     */
    public final Device retainActiveRoutes( Device record ) {
    	// A record with no routes is returned as it is and only logged, rather than emptied
    	// further.
    	if ( record.getRoutesSize() == 0 ) {
	        Log.debug("DeviceServicesRecord", WhisperLinkUtil.summarizeDevice( baseRecord ) + " is enabled but it does not have any routes." );
	        return record;
        }
        Map routes = record.getRoutes();
        Set activeRoutes = getEnabledRoutes();
        
        for ( Iterator it = routes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry)it.next();
            if ( !activeRoutes.contains( e.getKey() ) ) {
                it.remove();
            }
        }
        
        return record;
    }
    
    /** 
     * Returns the merged record; if any transport is enabled, the routes of
     * enabled discovery agents are removed from it.
     */
    public synchronized Device getFilteredRecord() {
        Device dev = buildMergedRecord();
        if ( !isAnyEnabled() ) {
            return dev;
        }
        
        return removeActiveRoutes( dev );
    }
    
    public final Set getEnabledNames() {
        HashSet ret = new HashSet( enabled.keySet().size() );

        for ( Iterator it = enabled.keySet().iterator(); it.hasNext(); ) {
            String transport = (String)it.next();
            boolean active = ((Boolean)enabled.get( transport )).booleanValue();
            if ( active ) { 
                ret.add( transport );
            }
        }
        
        return ret;
    }
    
    public final SortedSet getEnabledServicesFor( String tFilter ) {
        Set names = getEnabledNames();
        TreeSet tree = new TreeSet();
        for ( Iterator it = names.iterator(); it.hasNext(); ) {
            String name = (String)it.next();
            // The result is a TreeSet, so its order is the sorted order of the transport names
            // that explorersKey relies on.
            if ( getServiceTypes( name ).contains( tFilter ) ) {
                tree.add( name );
            }
        }
        return tree;
    }
    
    public final Set getEnabledRoutes() {
        Set routes = new HashSet();
        for ( Iterator it = enabled.keySet().iterator(); it.hasNext(); ) {
            String transport = (String)it.next();
            boolean active = ((Boolean)enabled.get( transport )).booleanValue();
            if ( active ) {
                List dRoutes = getServiceTypes( transport );
                routes.addAll( dRoutes );
            }
        }
        return routes;
    }
    
    /** 
     * return first prefered transport name or null.
     */
    public final synchronized String getPreferred( Set names ) {
        for ( Iterator it = preferenceOrder.iterator(); it.hasNext(); ) {
            String name = (String)it.next();
            if ( names.contains( name ) ) {
                return name;
            }
        }
        return null;
    }
    
    public final synchronized Device getOrCreateRecord( String transport ) {
        Device d = (Device)records.get( transport );
        if ( d == null ) {
            d = new Device();
            records.put( transport, d );
        }
        return d;
    }
    
    /** 
     * metric key for a transport enabled for inet discovery
     */
    public String discoveryKey(final String transport) {
        return String.format("%s%s", "INET_DISCOVERY_", transport);
    }
    
    public String explorersKey(final SortedSet sortedSids) {
		final StringBuilder transportIds = new StringBuilder();
		if (sortedSids.size() == 0) {
			// With no transports the key ends in NONENONE, for example "INET_EXPLORERS_NONENONE".
			transportIds.append("NONE");
		} else {
			for (final Iterator idIt = sortedSids.iterator(); idIt.hasNext(); ) {
				final String sid = (String)idIt.next();
				transportIds.append(sid);
				transportIds.append("_");
			}
		}
		
		// Slot i gets id i unless an earlier slot j tests non-equivalent, in which case it takes
		// the first such j. For three routes A, A, B this gives "0.1.0".
		Route[] routes;
		int[] routeIds;
	    
		final StringBuilder routeKeys = new StringBuilder();
		if (sortedSids.size() == 0) {
			routeKeys.append("NONE");
		} else {
			routes = new Route[sortedSids.size()];
	
			//first, collect routes from devices and set up slots.
			int slot = 0;
			for (final Iterator sidIt = sortedSids.iterator(); sidIt.hasNext(); slot++) {
				final String sid = (String)sidIt.next();
				// May create empty records as a side effect of building a metric key.
				final Device device = getOrCreateRecord(sid);
				final Route route = getAddress(device, "inet");
				routes[slot] = route;
			}
	
			routeIds = new int[sortedSids.size()];
			for (int i = 0, n = routeIds.length; i < n; i++) {
				routeIds[i] = i;
				boolean noItem = false;
				for (int j = 0;  j < i && !noItem;  j++) {
					if (!equivalent(routes[i], routes[j])) {
						routeIds[i] = j;
						noItem = true;
					}
				}
				if (i != 0) {
					routeKeys.append(".");
				}
				routeKeys.append(routeIds[i]);
			}
		}
		return String.format("%s%s%s", "INET_EXPLORERS_", transportIds, routeKeys);
    }

    public PlatformCoreManager getSingleton() {
        return PlatformCoreManager.getInstanceOrNull();
    }
    
    public final List getServiceTypes( String transport ) {
             
        DiscoveryAgent svc = getSingleton().getServiceByName(transport);
        List ret;
        if ( svc == null ) {
            // An unknown transport yields the shared immutable empty list, so callers must not add
            // to it.
            ret = Collections.EMPTY_LIST;
        } else {
            ret = new ArrayList();
            ret.add( svc.getTransportName() );
        }
        return ret;
    }
    
    public final synchronized void resetPreferences() {
        preferenceOrder.clear();
        // addFirst puts each name in front of the last, so the final order is mdns, tclocal.
        preferenceOrder.addFirst( "tclocal" );
        preferenceOrder.addFirst( "mdns" );
    }

    /** 
     * <p>
     * Returns true if the device is local or has any enabled transport.
     * </p> 
     */
    public synchronized boolean isAnyEnabled() {
        if ( WhisperLinkUtil.isLocalDevice( baseRecord ) ) {
            return true;
        }
        for ( Iterator it = enabled.keySet().iterator(); it.hasNext(); ) {
            String transport = (String)it.next();
            boolean active = ((Boolean)enabled.get( transport )).booleanValue();
            if ( active ) {
                return true;
            }
        }
        return false;
    }

    public synchronized Description getService( String sid ) {
        return (Description)services.get( sid );
    }

    /** 
     * Generate a list of description for this device.
     * 
     * A 'Local' device excludes callback descriptions and privileged descriptions.
     * A non 'Local' device includes all descriptions.
     */
    public synchronized List listServices( boolean excludeFiltered ) {
        List ret = new ArrayList();
        // Returns the services only when the enabled state equals excludeFiltered, so callers ask
        // for either the visible set or the filtered set, never both at once.
        if ( isAnyEnabled() == excludeFiltered ) {
            if ( WhisperLinkUtil.isLocalDevice( baseRecord ) ) {
                for ( Iterator it = services.values().iterator(); it.hasNext(); ) {
                    Description d = (Description)it.next();
                    if ( WhisperLinkUtil.isNonCallbackDescription( d ) && WhisperLinkUtil.isNotPrivilegedType( d.getAccessLevel() ) ) {
                        ret.add( d );
                    }
                }
            }
            else {
                ret.addAll( services.values() );
            }
        }
        return ret;
    }


    public synchronized Description getServiceIfEnabled( boolean excludeFiltered, String sid ) {
        if ( isAnyEnabled() == excludeFiltered ) {
            return (Description)services.get( sid );
        }
        return null;
    }
        
    /** 
     * Generate a list of all the discovered description for a device
     * i.e. no filtering or public/private info
     */
    public synchronized List listAllServices() {
        List ret = new ArrayList();
        ret.addAll( services.values() );
        
        return ret;
    }
    
}
