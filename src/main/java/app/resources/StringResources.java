package app.resources;

/**
 * String resource id constants.
 */
public abstract class StringResources {
  /**
   * A plain int that is not final, so callers read whatever value it holds when they use it.
   */
  public static int stringAppName = 2132017442;
}
