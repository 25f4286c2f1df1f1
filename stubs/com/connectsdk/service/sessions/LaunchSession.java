// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.service.sessions;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.capability.listeners.ResponseListener;

/** An app launched on the TV; closing it returns the TV to its home screen. */
public class LaunchSession {
    public final RokuService service;
    public final AppInfo app;

    public LaunchSession(RokuService service, AppInfo app) {
        this.service = service;
        this.app = app;
    }

    public void close(ResponseListener<Object> listener) {
        service.home(listener);
    }
}
