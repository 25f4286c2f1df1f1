/*
 * Keeps one insertion-ordered set of callbacks for each kind fixed at construction. Adding to a
 * kind not given there throws, while reading an unknown kind gives an empty set. Reads return a
 * copy, so callers can iterate over it while the stored sets change.
 */
package calbedor.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.discovery2.DeviceCallback;

/**
 * The registered callbacks of each kind a service calls back; the caller keeps it locked.
 */
public class CallbackDispatcher {
    public final Map<Class<?>, Set<DeviceCallback>> callbacks = new HashMap<>();

    public CallbackDispatcher(Class<?>[] callbackTypes) {
        for (Class<?> type : callbackTypes) {
            // A type listed twice just gets a fresh empty set again.
            callbacks.put(type, new LinkedHashSet<DeviceCallback>());
        }
    }

    public void addCallback(Class<?> type, DeviceCallback callback) {
        Set<DeviceCallback> set = callbacks.get(type);
        if (set == null) {
            throw new IllegalArgumentException("Not a callback kind of this service: " + type);
        }
        // A callback equal to one already in the set is not added again, and the order of first
        // addition stays.
        set.add(callback);
    }

    public Set<DeviceCallback> getCallbacks(Class<?> type) {
        Set<DeviceCallback> set = callbacks.get(type);
        // A copy is returned, so later changes to the set don't affect what the caller iterates.
        return set == null ? Collections.<DeviceCallback>emptySet() : new LinkedHashSet<>(set);
    }

    /** Drops every callback whose service has this id. */
    public void removeCallbacks(String serviceId) {
        for (Set<DeviceCallback> set : callbacks.values()) {
            for (Iterator<DeviceCallback> it = set.iterator(); it.hasNext(); ) {
                DeviceCallback callback = it.next();
                // Callbacks without a callback service are never removed here; removing through
                // the iterator avoids a concurrent modification failure.
                if (callback.callbackService != null && serviceId.equals(callback.callbackService.sid)) {
                    it.remove();
                }
            }
        }
    }
}
