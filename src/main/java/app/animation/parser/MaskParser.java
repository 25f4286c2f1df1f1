/*
 * Reads one mask object member by member. "pt" and "o" go to KeyframeParser for the shape and
 * opacity keyframes, "mode" maps a one-letter code to a Mask.MaskMode, and "inv" sets the inverted
 * flag. Unknown keys are skipped. Members missing from the JSON leave null or false in the
 * resulting Mask.
 */
package app.animation.parser;

import java.io.IOException;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.animatable.AnimatableShapeValue;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.Logger;

public abstract class MaskParser
{
  public static Mask parse (JsonReader reader, LottieComposition composition)
    throws IOException
  {
    reader.beginObject();
    Mask.MaskMode maskMode = null;
    AnimatableShapeValue shapeKeyframes = null;
    AnimatableIntegerValue opacityKeyframes = null;
    boolean inverted = false;
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name)
      {
      default: 
        reader.skipValue();
        break;
      case "pt": 
        shapeKeyframes = KeyframeParser.parseShape(reader, composition);
        break;
      case "o": 
        opacityKeyframes = KeyframeParser.parseOpacity(reader, composition);
        break;
      case "mode": 
        // An unrecognised code falls back to add. "i" records a warning on the composition but
        // still keeps the intersect mode.
        switch (reader.nextString())
        {
        default: 
          Logger.warning("Unknown mask mode " + name + ". Defaulting to Add.");
          maskMode = Mask.MaskMode.MASK_MODE_ADD;
          break;
        case "n": 
          maskMode = Mask.MaskMode.MASK_MODE_NONE;
          break;
        case "a": 
          maskMode = Mask.MaskMode.MASK_MODE_ADD;
          break;
        case "s": 
          maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
          break;
        case "i": 
          composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
          maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
        }
        break;
      case "inv": 
        inverted = reader.nextBoolean();
      }
    }
    // Closing the object leaves the reader just past this mask, so the caller can go on to the
    // next value.
    reader.endObject();
    return new Mask(maskMode, shapeKeyframes, opacityKeyframes, inverted);
  }
}
