/*
 * Reads the two animated parts of a mask from a Lottie JSON reader, its shape and its opacity.
 * Each is read with a single ParserAccess call at the reader's current position, and any
 * IOException from the reader passes through as is.
 */
package app.animation.parser;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.parser.ParserAccess;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Reads a mask's animated shape and opacity with Lottie's value parsers.
 */
public abstract class KeyframeParser
{
  public static AnimatableShapeValue parseShape (JsonReader reader, LottieComposition composition)
    throws IOException
  {
    return ParserAccess.shapeData(reader, composition);
  }

  public static AnimatableIntegerValue parseOpacity (JsonReader reader, LottieComposition composition)
    throws IOException
  {
    return ParserAccess.integer(reader, composition);
  }
}
