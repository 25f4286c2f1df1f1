package app.savedstate;

import androidx.lifecycle.n_2;

/**
 * A lifecycle owner that also exposes its saved-state registry.
 */
public interface SavedStateOwner extends n_2 {
    androidx.savedstate.a_2 getSavedStateRegistry();
}
