/*
 * Concrete platform options that initialize from a ServiceContext as soon as they are built and
 * report no extra services. The PlatformConfig and ContextProvider constructors cast their
 * argument down to ServiceContext, so any other implementation throws ClassCastException.
 */
package app.platform;

import java.util.HashMap;
import java.util.Map;

public class DefaultPlatformOptions extends PlatformOptionsImpl {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public ServiceFeature getOptionsFor(Class cls) {
        // Throws ServiceNotFoundException for unsupported types instead of returning null.
        if (super.supportsType(cls)) {
            return super.getOptionsFor(cls);
        }
        throw new ServiceNotFoundException();
    }

    @Override
    public boolean supportsType(Class cls) {
        return super.supportsType(cls);
    }

    @Override
    public Map getExtraServices() {
        return new HashMap();
    }

    public DefaultPlatformOptions(PlatformConfig config) {
        this((ContextProvider) config);
    }

    public DefaultPlatformOptions(ContextProvider contextProvider) {
        this((ServiceContext) contextProvider);
    }

    public DefaultPlatformOptions(ServiceContext serviceContext) {
        initialize(serviceContext);
    }
}
