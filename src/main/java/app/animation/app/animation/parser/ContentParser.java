package app.animation.parser;

import java.io.IOException;

import composition.AnimationComposition;
import content.ContentGroup;

public abstract class ContentParser
{
  /**
   * Whether the next token begins an object is read with peek before parsing, so the check
   * consumes nothing.
   */
  public static ContentGroup parse (json.JsonReader reader, AnimationComposition composition)
    throws IOException
  {
    boolean isObject = reader.peek() == json.JsonReader.JsonToken.BEGIN_OBJECT;
    return new ContentGroup(composition, AnimatableValueParser.parse(reader, composition, utils.ShapeDataFactory.create(), ValueFactory.INSTANCE, isObject, false));
  }
}
