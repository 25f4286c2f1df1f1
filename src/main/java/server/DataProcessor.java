package server;

import calbedor.server.ServiceProcessor;

/**
 * A hosted processor in a server chain; a data provider is one that serves data to others.
 */
public abstract class DataProcessor extends ServiceProcessor {

    public boolean isDataProvider() {
        return false;
    }
}
