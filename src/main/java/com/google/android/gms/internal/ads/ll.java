/*
 * Dialog listener that asks its nl owner for an intent, records telemetry, then starts the intent
 * through Navigator with the value from nl.h.
 */
package com.google.android.gms.internal.ads;

import android.content.DialogInterface;
import android.content.Intent;

public final class ll implements DialogInterface.OnClickListener {
    public final nl a;

    public ll(nl owner) {
        this.a = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        nl dialogOwner = this.a;
        Intent createIntent = dialogOwner.i();
        telemetry.Telemetry.record();
        navigation.Navigator.start(nl.h(dialogOwner), createIntent);
    }
}
