package provider;

import app.platform.ServiceFeature;

/**
 * The feature of serving data to other devices; the platform offers it only where set up.
 */
public interface DataProviderService extends ServiceFeature {
}
