package app.transport;

import app.platform.ServiceFeature;

/**
 * Extension for secure transports.
 *
 */
public interface SecureSupport extends ServiceFeature {

}
