/*
 * Gives DiscoveryAgent's lifecycle and change-notification methods empty bodies, so a subclass
 * overrides only what it needs.
 */
package app.discovery;

public abstract class ExplorerListenerAdapter
        implements DiscoveryAgent {

    @Override
    public void begin() {
    }

    @Override
    public void notifyChanges(ChangeSet changeSet, boolean flush) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void reset() {
    }
}
