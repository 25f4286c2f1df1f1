package app.util;

import app.discovery2.DescriptionFilter;

/**
 * A {@link DescriptionFilter} holding only a sid.
 */
public class SimpleRoute extends DescriptionFilter {

    /**
     * Only the sid is set; other filter fields keep their defaults.
     */
    public SimpleRoute(String handlerId) {
        setSid(handlerId);
    }
}
