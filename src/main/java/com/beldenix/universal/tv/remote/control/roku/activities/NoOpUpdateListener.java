/*
 * Kotlin one-argument function that casts its argument to AppUpdateInfo, ignores it and returns
 * Unit; SplashScreen.checkForUpdate attaches the shared instance as a second success listener.
 */
package com.beldenix.universal.tv.remote.control.roku.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public final class NoOpUpdateListener extends Lambda implements Function1 {
    public static final NoOpUpdateListener instance = new NoOpUpdateListener();

    public NoOpUpdateListener() {
        super(1);
    }

    public final void handleNoOp(AppUpdateInfo updateInfo) {
    }

    @Override
    public Object invoke(Object obj) {
        // A non-null argument of another type fails the cast.
        handleNoOp((AppUpdateInfo) obj);
        return Unit.INSTANCE;
    }
}
