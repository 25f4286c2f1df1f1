/*
 * Single-method callback that receives a finished Result.
 */
package play.services.api;

public interface ResultCallback {
    void onResult(Result r);
}
