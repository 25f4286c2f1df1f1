// Stand-in for Connect SDK (served by no registry): only the members the app calls.
// The TV's ECP service offers none of this capability.
package com.connectsdk.service.capability;

public interface TVControl extends CapabilityMethods {
}
