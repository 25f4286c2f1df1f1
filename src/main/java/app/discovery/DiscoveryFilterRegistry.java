/*
 * Tracks two maps keyed by discovery filter: the device callbacks that asked for each filter, and
 * the service lists stored for it by setFilters. addFilter registers a callback under a filter,
 * while removeFilter drops one and, once the filter has no callbacks left, also drops its service
 * list. Changes to the callback lists lock on the callbacks map itself. Lookups read the
 * concurrent maps without that lock.
 */
package app.discovery;

import app.discovery2.DeviceCallback;
import app.util.WhisperLinkUtil;
import app.util.Log;
import filter.DiscoveryFilter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryFilterRegistry {
    
    /**
     * Maps each filter to a CopyOnWriteArrayList of callbacks. Through addFilter and
     * removeCallback, a key stays only while its list is non-empty.
     */
    public ConcurrentMap callbacks;
	/**
	 * Holds the service lists set by setFilters; getFilters returns null for a filter with none
	 * stored.
	 */
	public ConcurrentMap filters;

    
    public DiscoveryFilterRegistry() {
        callbacks = new ConcurrentHashMap();
        filters = new ConcurrentHashMap();
    }
    
    public void addFilter( DiscoveryFilter filter, DeviceCallback callback ) {
        Log.info( "DiscoveryFilterRegistry", String.format( "addFilter: %s, %s", filter, WhisperLinkUtil.describeDeviceCallback( callback ) ) );
        // Locking makes the get-or-create and the add one step, so two concurrent adds for a new
        // filter end up sharing one list.
        synchronized ( callbacks ) {
            List filterCallbacks = (List)callbacks.get( filter );
            if ( filterCallbacks == null ) {
                Log.debug( "DiscoveryFilterRegistry", String.format( "addFilter: creating new list for %s", filter ) );
                filterCallbacks = new CopyOnWriteArrayList();
                callbacks.put( filter, filterCallbacks );
            }
            // A repeated add of the same callback is ignored, so each callback appears at most
            // once per filter.
            if ( !filterCallbacks.contains( callback ) ) {
                filterCallbacks.add( callback );
            }
            Log.debug( "DiscoveryFilterRegistry", String.format( "addFilter: %s, adding %s, has %d", filter, WhisperLinkUtil.describeDeviceCallback( callback ), filterCallbacks.size() ) );
        }
    }
    
    public void removeFilters( DiscoveryFilter filterDescription ) {
        filters.remove( filterDescription );
    }
    
    public boolean hasCallback( DeviceCallback callback ) {
        for ( Iterator it = callbacks.values().iterator(); it.hasNext(); ) {
            List l = (List)it.next();
            if ( l.contains( callback ) ) {
                return true;
            }
        }
        return false;
    }
    
    public List getCallbacks( DiscoveryFilter filteredDescription ) {
        List l = (List)callbacks.get( filteredDescription );
        if ( l == null ) {
            // The shared empty list is immutable, so callers must not add to the result.
            return Collections.EMPTY_LIST;
        }
        return l;
    }
    
    public Set getKeys() {
        return callbacks.keySet();
    }
    
    public List getFilters( DiscoveryFilter key ) {
        List l = (List)filters.get( key );
        return l;
    }
    
    public synchronized boolean hasUnresolvedFilter() {
        for ( Iterator it = callbacks.keySet().iterator(); it.hasNext(); ) {
            // Returns on the first filter whose isResolved is false; an empty registry yields
            // false.
            if ( !( (DiscoveryFilter)it.next() ).isResolved() ) {
                return true;
            }
        }
        return false;
    }
    
    public final boolean removeCallback( DiscoveryFilter filter, DeviceCallback callback ) {
        // Starts true so an unknown filter counts as empty, which lets removeFilter still clear
        // its service list.
        boolean isNowEmpty = true;
        synchronized ( callbacks ) {
            List filterCallbacks = (List)callbacks.get( filter );
            if ( filterCallbacks != null ) {
                filterCallbacks.remove( callback );
                Log.debug( "DiscoveryFilterRegistry", String.format( "removeCallback: %s, removing %s, has %d", filter, WhisperLinkUtil.describeDeviceCallback( callback ), filterCallbacks.size() ) );
                if ( filterCallbacks.isEmpty() ) {
                    callbacks.remove( filter );
                    Log.debug( "DiscoveryFilterRegistry", String.format( "removeCallback, removed entry: %s", filter ) );
                }
                else {
                    isNowEmpty = false;
                }
            }
        }
        return isNowEmpty;
    }    
    
    public void removeFilter( DiscoveryFilter filter, DeviceCallback callback ) {
        Log.info( "DiscoveryFilterRegistry", String.format( "removeFilter: %s, %s", filter, WhisperLinkUtil.describeDeviceCallback( callback ) ) );
        // Holding the lock across both removals stops an addFilter for the same filter from
        // slipping in between; the nested lock in removeCallback is reentrant.
        synchronized ( callbacks ) {
            if ( removeCallback( filter, callback ) ) {
                filters.remove( filter );
            }
        }
    }
     

    
    public void setFilters( DiscoveryFilter key, List services ) {
        filters.put( key, services );
    }
}
