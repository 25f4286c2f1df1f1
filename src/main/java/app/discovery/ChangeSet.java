/*
 * Holds the service IDs added and removed by one discovery change; toString prints both sets.
 */
package app.discovery;

import java.util.HashSet;
import java.util.Set;

public class ChangeSet {
    public Set addedSids = new HashSet();
    public Set<String> removedSids = new HashSet();

    @Override
    public String toString() {
        return "added=" + this.addedSids + ", removed sid(s)=" + this.removedSids;
    }
}
