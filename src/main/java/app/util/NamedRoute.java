package app.util;

import app.discovery2.DescriptionFilter;
import app.discovery2.Device;

/**
 * Named Route class, an extension of {@link DescriptionFilter} holding a sid and a device.
 */
public class NamedRoute extends DescriptionFilter {

    /**
     * handlerId is stored as the sid.
     */
    public NamedRoute(String handlerId, Device device) {
        setSid(handlerId);
        setDevice(device);
    }
}
