package platform;

import org.apache.thrift.TProcessor;

import java.util.List;

import app.discovery.RegistrarService;
import app.discovery2.Description;
import app.discovery2.WhisperlinkService;
import app.transport.InternalChannelFactory;
import calbedor.server.ServiceEndpoint;

/**
 * A service of the platform itself, hosted like any other. Subclasses name their parts in one of
 * ways (start/onStart, stop/onStop, getMessageProcessor/getServiceHandler/createProcessor,
 * getHandle/asBinder, getListenerTypes/getSupportedInterfaces): each answers through whichever
 * one the subclass overrides.
 */
public abstract class BaseSystemService extends ServiceEndpoint {

    public abstract Description createService();

    /** The platform's services are served on every internal channel: in memory to this process too. */
    @Override
    public Policy getPolicy(InternalChannelFactory factory) {
        // The platform's services are allowed on every internal channel, including in-process
        // ones.
        return Policy.ALLOW;
    }

    /** The platform's services are the registrar's own system services. */
    @Override
    public void register(WhisperlinkService registry, List channels) {
        ((RegistrarService) registry).registerStartableService(getDescription(), channels);
    }

    @Override
    public Description getDescription() {
        // Each call builds a new description from createService.
        return createService();
    }

    public TProcessor getMessageProcessor() {
        return null;
    }

    public TProcessor getServiceHandler() {
        return null;
    }

    public TProcessor createProcessor() {
        return null;
    }

    /** The processor, from whichever of its three names the subclass overrides. */
    @Override
    public TProcessor getProcessor() {
        // The first non-null of getMessageProcessor, getServiceHandler and createProcessor wins;
        // if all are null, the result is null.
        TProcessor processor = getMessageProcessor();
        if (processor == null) {
            processor = getServiceHandler();
        }
        return processor != null ? processor : createProcessor();
    }

    public Object getHandle() {
        // By default the handle, and so the registry key, is this object.
        return asBinder();
    }

    public Object asBinder() {
        return this;
    }

    @Override
    public Object getRegistryKey() {
        return getHandle();
    }

    @Override
    public void start() {
        // start calls onStart and onStop calls stop, so a subclass overrides just one name of each
        // pair.
        onStart();
    }

    public void onStart() {
    }

    public void stop() {
    }

    @Override
    public void onStop() {
        stop();
    }

    public void release() {
    }

    /** The kinds of callback this service calls back. */
    public Class[] getListenerTypes() {
        // No listener types by default; each call returns a new empty array.
        return new Class[0];
    }

    public Class[] getSupportedInterfaces() {
        return getListenerTypes();
    }
}
