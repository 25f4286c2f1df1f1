// Stand-in for Connect SDK (served by no registry): only the members the app calls.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {
    public final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
