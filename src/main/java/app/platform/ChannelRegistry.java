/*
 * Interface for keyed settings: durations, setting lists, allowed checks and a level.
 */
package app.platform;

import java.util.List;

public interface ChannelRegistry {
    long getDurationMs(String key, List values);

    List getSettings(String key);

    boolean isAllowed(String key);

    void setLevel(int level);
}
