// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.service;

import java.util.List;

/** A way of talking to a TV, with the capabilities it offers. */
public abstract class DeviceService {

    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    public abstract List<String> getCapabilities();

    /** "X.Any" stands for any capability of X. */
    public boolean hasCapability(String capability) {
        if (capability.endsWith(".Any")) {
            String prefix = capability.substring(0, capability.length() - "Any".length());
            for (String offered : getCapabilities()) {
                if (offered.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
        return getCapabilities().contains(capability);
    }
}
