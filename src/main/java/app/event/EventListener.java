package app.event;

import app.util.NetworkState;

/**
 * Hears of the platform's events.
 */
public interface EventListener {

    /**
     * Called outside the dispatcher's lock, once per delivered network state.
     */
    void onNetworkEvent(NetworkState state);
}
