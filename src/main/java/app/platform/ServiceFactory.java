/*
 * Creates the exporter description for one service from its ClientConfig.
 */
package app.platform;

import app.discovery.ExporterDescriptor;

public interface ServiceFactory {
    ExporterDescriptor createService(ClientConfig clientConfig);
}
