package app.animation.parser;

import com.airbnb.lottie.parser.PathParser;

/**
 * The value parser for path points: Lottie's.
 */
public abstract class ValueFactory
{
  /**
   * Shares Lottie's own PathParser instance rather than creating another one.
   */
  public static final PathParser INSTANCE = PathParser.INSTANCE;
}
