package app.savedstate;

import S5.g_2;
import S5.l_2;

import android.os.Bundle;

import androidx.lifecycle.h_2;
import androidx.savedstate.Recreator;

/**
 * Wires a saved-state registry to its owner's lifecycle; attach must happen before restore.
 */
public final class SavedStateRegistryController {
    public static final Factory factory = new Factory(null);
    public boolean isRestored;
    public final SavedStateOwner owner;
    public final androidx.savedstate.a_2 savedStateRegistry;

    public SavedStateRegistryController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new androidx.savedstate.a_2();
    }

    public SavedStateRegistryController(SavedStateOwner savedStateOwner, g_2 marker) {
        this(savedStateOwner);
    }

    public static final SavedStateRegistryController create(SavedStateOwner savedStateOwner) {
        return factory.create(savedStateOwner);
    }

    public final androidx.savedstate.a_2 getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    /**
     * Only legal while the owner's lifecycle is still INITIALIZED, so the Recreator observer sees
     * every later event.
     */
    public final void performAttach() {
        h_2 lifecycle = this.owner.B();
        if (lifecycle.b() != h_2.b_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }
        lifecycle.a(new Recreator(this.owner));
        this.savedStateRegistry.e(lifecycle);
        // Marks attach done so performRestore does not attach a second time.
        this.isRestored = true;
    }

    /**
     * Attaches first if needed, then restores; throws once the owner has reached STARTED, since
     * restored state would arrive too late.
     */
    public final void performRestore(Bundle bundle) {
        if (!this.isRestored) {
            performAttach();
        }
        h_2 lifecycle = this.owner.B();
        if (!lifecycle.b().c(h_2.b_2.STARTED)) {
            this.savedStateRegistry.f(bundle);
            return;
        }
        throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.b()).toString());
    }

    /**
     * Throws if outBundle is null; the registry writes its state into it.
     */
    public final void performSave(Bundle outBundle) {
        l_2.f(outBundle, "outBundle");
        this.savedStateRegistry.g(outBundle);
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(g_2 marker) {
            this();
        }

        public final SavedStateRegistryController create(SavedStateOwner savedStateOwner) {
            l_2.f(savedStateOwner, "owner");
            return new SavedStateRegistryController(savedStateOwner, null);
        }
    }
}
