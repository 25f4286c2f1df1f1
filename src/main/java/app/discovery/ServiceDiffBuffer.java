/*
 * Collects service additions into a pending ChangeSet, cancelling a pending removal of the same
 * sid instead of recording an add; takePending hands the batch over and starts a new one.
 */
package app.discovery;

import app.discovery2.Description;

import java.util.ArrayList;
import java.util.List;

public class ServiceDiffBuffer {
    public ChangeSet pending;
    public boolean dirty;

    public ServiceDiffBuffer() {
        reset();
    }

    public synchronized boolean addService(Description s) {
        List<Description> services = new ArrayList<Description>();
        services.add(s);
        return flushServices(services);
    }

    public synchronized boolean flushServices(List<Description> services) {
        for (Description s : services) {
            if (pending.removedSids.contains(s.sid)) {
                pending.removedSids.remove(s.sid);
            } else {
                pending.addedSids.add(s);
            }
        }
        // Only takePending sets dirty, so the first flush after each handover returns true and
        // later flushes return false until the next handover; reset clears the flag.
        if (dirty) {
            dirty = false;
            return true;
        } else {
            return false;
        }
    }

    public synchronized void reset() {
        pending = new ChangeSet();
        dirty = false;
    }

    public synchronized ChangeSet takePending() {
        ChangeSet ret = pending;
        pending = new ChangeSet();
        dirty = true;
        return ret;
    }
}
