/*
 * Lifecycle contract with start, stop and a running check.
 */
package app.platform;

public interface Startable {
    boolean isRunning();

    void start();

    void stop();
}
