/*
 * Interface for anything that reports a name through getName.
 */
package app.platform;

public interface Named {
    String getName();
}
