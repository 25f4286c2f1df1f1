/*
 * Keeps a two-way link between each exporter Description and the data provider names associated
 * with it. associateExporter writes both maps, getDataExporterFor reads the provider side, and
 * removeDataExporter undoes an association. A single shared instance is created on first use of
 * getInstance.
 */
package app.discovery;

import app.discovery2.Description;
import app.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrarStore {
    public static RegistrarStore instance;
    /**
     * Each provider maps to exactly one exporter, so the most recent association of a provider
     * wins.
     */
    public Map<String, Description> exportersByProvider = new HashMap();
    /**
     * Description objects are used as HashMap keys, so lookups rely on Description equals and
     * hashCode.
     */
    public Map<Description, List<String>> providersByExporter = new HashMap();

    public static RegistrarStore getInstance() {
        if (instance == null) {
            instance = new RegistrarStore();
        }
        return instance;
    }

    /**
     * The exporter's provider list is stored as given, replacing any earlier list for the same
     * exporter. Each provider then points to this exporter, taking it away from any exporter it
     * was linked to before.
     */
    public void associateExporter(Description dataExporter, List<String> listDataProvider) {
        Log.info("RegistrarStore", "Associate data exporter :" + dataExporter);
        if (listDataProvider == null || dataExporter == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        this.providersByExporter.put(dataExporter, listDataProvider);
        for (String dataProvider : listDataProvider) {
            Log.info("RegistrarStore", "Adding data provider :" + dataProvider);
            this.exportersByProvider.put(dataProvider, dataExporter);
        }
    }

    public Description getDataExporterFor(String dataProvider) {
        Log.info("RegistrarStore", "getDataExporterFor :" + dataProvider + ": exporter :" + this.exportersByProvider.get(dataProvider));
        return this.exportersByProvider.get(dataProvider);
    }

    /**
     * Throws NullPointerException when the exporter was never associated. A provider since moved
     * to another exporter keeps that link.
     */
    public void removeDataExporter(Description dataExporter) {
        Log.info("RegistrarStore", "removeDataExporter :" + dataExporter);
        for (String dataProvider : this.providersByExporter.get(dataExporter)) {
            // The two-argument remove deletes a provider's link only while that provider still
            // maps to this exporter.
            this.exportersByProvider.remove(dataProvider, dataExporter);
        }
        this.providersByExporter.remove(dataExporter);
    }
}
