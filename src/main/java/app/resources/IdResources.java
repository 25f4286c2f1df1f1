package app.resources;

/**
 * Resource id constants.
 */
public abstract class IdResources {
  /**
   * These values are plain ints, not final, so they are read at run time and any code may reassign
   * them.
   */
  public static int layoutMain = 2131099700, layoutAlt = 2131099701;
}
