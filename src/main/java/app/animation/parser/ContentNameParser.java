/*
 * Reads the name, merge mode and hidden flag of a merge-paths shape from the members of the
 * current JSON object and builds a MergePaths from them. It does not open or close that object
 * itself.
 */
package app.animation.parser;

import com.airbnb.lottie.model.content.MergePaths;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public abstract class ContentNameParser
{
  public static final JsonReader.Options NAMES = JsonReader.Options.of(new String[] { "nm", "mm", "hd" });
  
  public static MergePaths parse (JsonReader reader)
    throws IOException
  {
    String name = null;
    boolean hidden = false;
    MergePaths.MergePathsMode modeValue = null;
    while (reader.hasNext()) {
      // Indexes 0, 1 and 2 follow the order of NAMES; any other key goes to default, where both
      // the key and its value are skipped.
      switch (reader.selectName(NAMES))
      {
      default: 
        reader.skipName();
        reader.skipValue();
        break;
      case 2: 
        hidden = reader.nextBoolean();
        break;
      case 1: 
        modeValue = MergePaths.MergePathsMode.forId(reader.nextInt());
        break;
      case 0: 
        name = reader.nextString();
      }
    }
    return new MergePaths(name, modeValue, hidden);
  }
}
