/*
 * Wraps one SavedStateRegistry for an owner and drives it through attach, restore and save.
 * performAttach must run while the owner's lifecycle is still INITIALIZED. performRestore attaches
 * first if needed and must run before the owner reaches STARTED. performSave writes the registry's
 * state into the given bundle.
 */
package app.savedstate;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedStateRegistryController {
    /**
     * Shared factory behind the static create method.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Set only by performAttach. performRestore checks it so that it attaches at most once.
     */
    public boolean isRestored;
    public final SavedStateOwner owner;
    public final SavedStateRegistry savedStateRegistry;

    public SavedStateRegistryController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public SavedStateRegistryController(SavedStateOwner savedStateOwner, DefaultConstructorMarker marker) {
        this(savedStateOwner);
    }

    public static final SavedStateRegistryController create(SavedStateOwner savedStateOwner) {
        return factory.create(savedStateOwner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // For example, an owner already at CREATED throws here, so attach must happen before the
        // lifecycle moves on.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }
        // The Recreator observer is added before the registry attaches itself to the same
        // lifecycle.
        lifecycle.addObserver(new Recreator(this.owner));
        this.savedStateRegistry.performAttach$savedstate_release(lifecycle);
        this.isRestored = true;
    }

    public final void performRestore(Bundle bundle) {
        if (!this.isRestored) {
            performAttach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // For example, a lifecycle at CREATED restores normally, while STARTED or RESUMED throws
        // IllegalStateException.
        if (!lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            this.savedStateRegistry.performRestore$savedstate_release(bundle);
            return;
        }
        throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
    }

    public final void performSave(Bundle outBundle) {
        // A null bundle fails the Kotlin null check before the registry is touched.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final SavedStateRegistryController create(SavedStateOwner savedStateOwner) {
            Intrinsics.checkNotNullParameter(savedStateOwner, "owner");
            return new SavedStateRegistryController(savedStateOwner, null);
        }
    }
}
