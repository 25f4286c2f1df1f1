/*
 * Registers a hosted endpoint's description and channels with a registry, turning a Thrift failure
 * into an unchecked exception whose message names the description.
 */
package calbedor.server;

import java.util.List;

import org.apache.thrift.TException;

import app.discovery2.WhisperlinkService;

/**
 * A hosted service, registered with the registrar under its description.
 */
public abstract class ServiceEndpoint extends ServiceProcessor {

    public void register(WhisperlinkService registry, List channels) {
        try {
            registry.registerService(getDescription(), channels);
        } catch (TException e) {
            throw new IllegalStateException("Cannot register " + getDescription(), e);
        }
    }
}
