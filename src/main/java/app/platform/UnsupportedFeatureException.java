package app.platform;

/**
 * Thrown when neither the platform nor its options offer a feature.
 */
public class UnsupportedFeatureException extends RuntimeException {
}
