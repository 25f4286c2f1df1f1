/*
 * Declares the client telemetry feature with version 1, and a one-element array holding it.
 */
package app.ipc;

import com.google.android.gms.common.Feature;

public abstract class TelemetryConstants {
  /** The client telemetry feature. */
  public static final Feature clientTelemetry =
          new Feature("CLIENT_TELEMETRY", 1L);

  public static final Feature[] features = new Feature[]{clientTelemetry};
}
