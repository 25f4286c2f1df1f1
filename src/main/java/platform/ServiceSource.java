package platform;

import app.platform.ChannelRegistry;
import app.platform.ServiceFeature;

/**
 * Gives the store of known service lists, by their hash.
 */
public interface ServiceSource extends ServiceFeature {

    /**
     * The registry of known service lists, keyed by their hash.
     */
    ChannelRegistry getProvider();
}
