package app.dispatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.event.EventListener;
import app.util.NetworkState;

/**
 * Hands the platform's events to its listeners while started; events that arrive while stopped
 * are dropped, except the last network state, which a resume delivers.
 */
public class EventDispatcher {
    /**
     * Dispatch iterates over a snapshot of this list, so no lock is needed. A listener added
     * during a dispatch misses that event.
     */
    public final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    public volatile boolean started;
    /**
     * Guarded by this. It is set on every event, even while stopped, so resume delivers the newest
     * state.
     */
    public NetworkState lastState;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public void resume() {
        NetworkState state;
        synchronized (this) {
            started = true;
            state = lastState;
        }
        if (state != null) {
            // Delivered after the lock is released, and dispatch stores the state again before
            // sending it to listeners.
            dispatchNetworkEvent(state);
        }
    }

    public void dispatchNetworkEvent(NetworkState state) {
        synchronized (this) {
            lastState = state;
            if (!started) {
                return;
            }
        }
        // Listeners run outside the lock. A stop during this loop does not halt delivery of the
        // current event.
        for (EventListener listener : listeners) {
            listener.onNetworkEvent(state);
        }
    }
}
