/*
 * Callback with one no-argument method, onComplete, for signalling completion.
 */
package app.ui;

public interface DeviceStore {

    void onComplete();
}
