package server;

import app.discovery2.Description;
import app.discovery2.EncryptionType;
import app.discovery2.Visibility;
import app.util.FlagUtils;

/**
 * What a service's description says about who may reach it: only this device, only over a secure
 * channel, or only devices that know this one too (symmetric discovery, for services not open to
 * all).
 */
public class ServiceInfo {
    public final Description description;

    public ServiceInfo(Description description) {
        this.description = description;
    }

    public String getServiceId() {
        return description.getSid();
    }

    public boolean isLocalOnly() {
        // LOCAL means only this device may reach the service.
        return description.getAccessLevel() == Visibility.LOCAL.getValue();
    }

    public boolean isSecure() {
        // True only when every external-encryption bit is set in the security flags.
        return FlagUtils.containsAll(description.getSecurity(), EncryptionType.EXTERNAL_ENCRYPTION);
    }

    public boolean requiresSymmetricDiscovery() {
        // Any level other than ALL or LOCAL needs symmetric discovery.
        int level = description.getAccessLevel();
        return level != Visibility.ALL.getValue() && level != Visibility.LOCAL.getValue();
    }
}
