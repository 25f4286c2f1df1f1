/*
 * Translates short service-type names into protocol names, either one at a time or for a whole
 * list.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ServiceNameMapper {

    /**
     * Matching is exact and case-sensitive; a blank or unrecognized name returns null.
     */
    public static String toProtocolName(final String name) {
        if (StringUtil.isBlank(name)) {
            return null;
        }

        if ("inet".equals(name))  {
            return "mdns";
        } else if ("cloud".equals(name))  {
            return "tcomm";
        } else if ("bt".equals(name))  {
            return "bt";
        } else if ("dial".equals(name))  {
            return "dial";
        } else if ("ssdp".equals(name))  {
            return "ssdp";
        }


        return null;
    }

    public static List<String> mapServiceNames(List<String> enabledServiceTypes) {

        if ((enabledServiceTypes == null) || (enabledServiceTypes.isEmpty())) {
            // Returns the shared immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        } else {
            List<String> types = new ArrayList<String>(enabledServiceTypes.size());

            for (String nextType : enabledServiceTypes) {

                String packageName = toProtocolName(nextType);

                // Unknown names are added as null, so the output keeps the input's length and
                // order; for example ["inet","foo"] becomes ["mdns", null].
                types.add(packageName);
            }

            return types;
        }
    }
}
