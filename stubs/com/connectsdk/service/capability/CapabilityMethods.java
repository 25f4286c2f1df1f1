// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.service.capability;

public interface CapabilityMethods {
}
