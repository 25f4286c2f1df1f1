package app.platform;

/**
 * Gives the platform its Android context.
 */
public interface ContextProvider {
}
