package calbedor.server;

import java.util.List;

import org.apache.thrift.TException;

import app.discovery2.WhisperlinkService;

/**
 * A hosted service, registered with the registrar under its description.
 */
public abstract class ServiceEndpoint extends ServiceProcessor {

    public void register(WhisperlinkService registry, List channels) throws TException {
        registry.registerService(getDescription(), channels);
    }
}
