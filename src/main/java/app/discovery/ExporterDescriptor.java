package app.discovery;

import app.discovery2.Description;

/**
 * An exporter that also has a service description.
 */
public interface ExporterDescriptor extends ExporterInfo {
    Description getDescriptor();

    /** The package of the app that hosts the service. */
    String getPackageName();
}
