package app.discovery;

import java.util.HashSet;
import java.util.Set;

/**
 * Service ids added and removed in one change.
 */
public class ChangeSet {
    public Set<String> added = new HashSet();
    public Set<String> removed = new HashSet();

    @Override
    public String toString() {
        return "added=" + this.added + ", removed sid(s)=" + this.removed;
    }
}
