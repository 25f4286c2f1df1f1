package app.lifecycle;

import app.event.EventListener;
import app.util.NetworkState;

/**
 * Something that runs with the platform and hears of its events; a network change needs nothing
 * of it unless it says so.
 */
public interface Lifecycle extends EventListener {

    /**
     * Empty by default, so an implementer overrides it only when network changes matter to it.
     */
    @Override
    default void onNetworkEvent(NetworkState state) {
    }
}
