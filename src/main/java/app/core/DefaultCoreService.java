package app.core;

/**
 * The platform's core services, as offered by default.
 */
public class DefaultCoreService implements CoreService {
}
