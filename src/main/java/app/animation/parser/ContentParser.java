/*
 * Reads one path keyframe by passing the reader to AnimatableValueParser with the display density
 * scale and ValueFactory, then wraps the result with the composition in a PathKeyframe.
 */
package app.animation.parser;

import java.io.IOException;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.animation.keyframe.PathKeyframe;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.Utils;

public abstract class ContentParser
{
  public static PathKeyframe parse (JsonReader reader, LottieComposition composition)
    throws IOException
  {
    // Whether the value begins as a JSON object is passed on as the isObject flag.
    boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
    return new PathKeyframe(composition, AnimatableValueParser.parse(reader, composition, Utils.dpScale(), ValueFactory.INSTANCE, isObject, false));
  }
}
