/*
 * Reads one keyframe of points from a Lottie JSON reader by handing every argument unchanged to
 * ParserAccess.keyframe, with the given PathParser turning each raw value into a PointF.
 */
package app.animation.parser;

import android.graphics.PointF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.ParserAccess;
import com.airbnb.lottie.parser.PathParser;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;

/**
 * Reads one path keyframe with Lottie's keyframe parser.
 */
public abstract class AnimatableValueParser
{
  public static Keyframe<PointF> parse (JsonReader reader, LottieComposition composition, float scale,
      PathParser valueParser, boolean animated, boolean multiDimensional)
    throws IOException
  {
    // Any IOException from the reader passes straight to the caller.
    return ParserAccess.keyframe(reader, composition, scale, valueParser, animated, multiDimensional);
  }
}
