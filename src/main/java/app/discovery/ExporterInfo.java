/*
 * Contract for an entry with an ID, a label and a close call.
 */
package app.discovery;

public interface ExporterInfo {
    String getId();

    String getLabel();

    void close();
}
