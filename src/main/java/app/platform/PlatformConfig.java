package app.platform;

/**
 * The configuration the default platform is created from.
 */
public interface PlatformConfig extends ContextProvider {
}
