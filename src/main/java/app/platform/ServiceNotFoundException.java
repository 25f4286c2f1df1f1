package app.platform;

/**
 * Thrown when the options hold no feature of the type asked for.
 */
public class ServiceNotFoundException extends RuntimeException {
}
