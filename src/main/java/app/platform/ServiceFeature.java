package app.platform;

/**
 * A feature the platform offers, looked up by its interface.
 */
public interface ServiceFeature {
}
