/*
 * Declares one no-argument hook, notifyReady, for implementers to receive.
 */
package ads.load;

public interface Callback {
  void notifyReady();
}
