package app.animation.parser;

import java.io.IOException;

public abstract class ContentNameParser
{
  /**
   * Selection indices follow this array order: 0 is "nm", 1 is "mm", 2 is "hd".
   */
  public static final json.JsonReader.JsonOptions NAMES = json.JsonReader.JsonOptions.of(new String[] { "nm", "mm", "hd" });
  
  /**
   * Expects the reader to be positioned inside an already opened object; this method neither
   * begins nor ends it.
   */
  public static model.MaskProperties parse (json.JsonReader reader)
    throws IOException
  {
    String name = null;
    boolean hidden = false;
    model.MaskProperties.MaskModeValue modeValue = null;
    while (reader.hasNext()) {
      switch (reader.selectName(NAMES))
      {
      default: 
        // The name has not been consumed when selectName finds no match, so both the name and its
        // value must be skipped.
        reader.skipName();
        reader.skipValue();
        break;
      case 2: 
        hidden = reader.nextBoolean();
        break;
      case 1: 
        // The integer id maps through forId; what an unknown id yields depends on that method.
        modeValue = model.MaskProperties.MaskModeValue.forId(reader.nextInt());
        break;
      case 0: 
        name = reader.nextString();
      }
    }
    return new model.MaskProperties(name, modeValue, hidden);
  }
}
