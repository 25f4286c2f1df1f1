/*
 * Stores a saved-state owner on a view as a tag under the shared id, so the owner can be looked up
 * from the view. A null view fails the Kotlin null check.
 */
package app.savedstate;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public abstract class SavedStateOwners {
    public static final void setViewTreeOwner(View view, SavedStateOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(SavedStateIds.savedStateTagId, owner);
    }
}
