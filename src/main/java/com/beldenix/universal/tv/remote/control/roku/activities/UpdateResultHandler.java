/*
 * Kotlin one-argument function that SplashScreen.checkForUpdate calls with the AppUpdateInfo from
 * a successful update check. It keeps the AppUpdateManager and the splash screen so that it can
 * start the update flow on that activity.
 */
package com.beldenix.universal.tv.remote.control.roku.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

public final class UpdateResultHandler extends Lambda implements Function1 {
    public final AppUpdateManager updateManager;
    public final SplashScreen screen;

    public UpdateResultHandler(AppUpdateManager updateManager, SplashScreen splashScreen) {
        super(1);
        this.updateManager = updateManager;
        this.screen = splashScreen;
    }

    // Starts an immediate update (type 1) when an update is available (2).
    public final void startUpdateFlow(AppUpdateInfo updateInfo) {
        if (updateInfo.updateAvailability() == 2 && updateInfo.isUpdateTypeAllowed(1)) {
            try {
                // 1001 is passed as the request code for the activity result; a failed intent send
                // is only printed, and the splash flow carries on.
                updateManager.startUpdateFlowForResult(updateInfo, 1, screen, 1001);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object invoke(Object obj) {
        startUpdateFlow((AppUpdateInfo) obj);
        return Unit.INSTANCE;
    }
}
