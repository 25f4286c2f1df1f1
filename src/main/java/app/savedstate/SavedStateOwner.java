/*
 * Saved-state owner that exposes its SavedStateRegistry. Through SavedStateRegistryOwner it is
 * also a LifecycleOwner.
 */
package app.savedstate;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface SavedStateOwner extends SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}
