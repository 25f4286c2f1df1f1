/*
 * Turns each ClientConfig into a new DefaultServiceDescription. AndroidPlatform.initialize hands
 * this factory to the ServiceRegistry.
 */
package app.platform;

import app.discovery.ExporterDescriptor;
import app.services.DefaultServiceDescription;

public class DefaultServiceFactory implements ServiceFactory {
    @Override
    public ExporterDescriptor createService(ClientConfig clientConfig) {
        return new DefaultServiceDescription(clientConfig);
    }
}
