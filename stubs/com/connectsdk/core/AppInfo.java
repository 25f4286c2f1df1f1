// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.core;

public class AppInfo {
    public final String id;
    public final String name;

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
