/*
 * Unsupported-operation exception that carries the Feature reported missing and builds its message
 * from it on each getMessage call.
 */
package play.services.api;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
  public final Feature missingFeature;

  public MissingFeatureException(Feature missingFeature) {
    this.missingFeature = missingFeature;
  }

  @Override
  public String getMessage() {
    // A null feature yields "Missing null".
    return "Missing ".concat(String.valueOf(this.missingFeature));
  }
}
