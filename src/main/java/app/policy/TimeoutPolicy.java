package app.policy;

/**
 * How long something may stay idle, in milliseconds.
 */
public interface TimeoutPolicy {

    int getTimeout();
}
