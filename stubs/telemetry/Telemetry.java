// Stand-in for Google Mobile Ads (not served by any registry): an internal class, with only the
// members that the app's copies of its internals use.
package telemetry;

public final class Telemetry {
    public static void record() {
    }
}
