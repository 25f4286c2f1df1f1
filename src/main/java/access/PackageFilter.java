package access;

import app.platform.ServiceFeature;

/**
 * Decides which apps may offer services that only the local device may reach.
 */
public interface PackageFilter extends ServiceFeature {

    /**
     * Returns true when the app with this package name may offer such services.
     */
    boolean isAllowed(String packageName);
}
