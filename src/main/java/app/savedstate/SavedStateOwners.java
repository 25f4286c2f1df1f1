package app.savedstate;

import S5.l_2;

import android.view.View;

public abstract class SavedStateOwners {
    /**
     * Stores the owner as a tag on the view so descendants can look it up.
     */
    public static final void setViewTreeOwner(View view, SavedStateOwner owner) {
        l_2.f(view, "<this>");
        view.setTag(SavedStateIds.savedStateTagId, owner);
    }
}
