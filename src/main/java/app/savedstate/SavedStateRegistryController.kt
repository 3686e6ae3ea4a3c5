package app.savedstate

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Controller for managing a [SavedStateRegistry]
 */
class SavedStateRegistryController private constructor(private val owner: SavedStateRegistryOwner) {
    private var attached = false
    private val registry = SavedStateRegistry()

    val savedStateRegistry: SavedStateRegistry
        get() {
            return registry
        }

    /**
     * Attaches the registry to the owner's lifecycle.
     * Only allowed while the owner is still in its initialization stage.
     */
    fun performAttach() {
        val lifecycle: Lifecycle = owner.getLifecycle()
        if (lifecycle.currentState !== Lifecycle.State.INITIALIZED) {
            throw IllegalStateException(
                "Restarter must be created only during owner's initialization stage"
            )
        }
        lifecycle.addObserver(Recreator(owner))
        registry.performAttach(lifecycle)
        // Set only after both registrations succeed, so a throw above leaves it false.
        attached = true
    }

    /**
     * Restores the registry from the given [android.os.Bundle], attaching first if needed.
     * Throws if the owner has already reached the started state.
     *
     * @param savedState State bundle with which SavedStateRegistry will be restored, or null.
     */
    fun performRestore(savedState: Bundle?) {
        // Callers may skip performAttach; attaching here still throws unless the owner is in
        // INITIALIZED.
        if (!attached) {
            performAttach()
        }
        val lifecycle: Lifecycle = owner.getLifecycle()
        // Restore is allowed only in INITIALIZED or CREATED; a null bundle is passed through as
        // is.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            registry.performRestore(savedState)
        } else {
            throw IllegalStateException(
                "performRestore cannot be called when owner is " + lifecycle.currentState
            )
        }
    }

    /**
     * Saves the registry state into [outBundle].
     */
    fun performSave(outBundle: Bundle) {
        // Unlike restore, saving checks neither attachment nor lifecycle state.
        registry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateRegistryOwner): SavedStateRegistryController {
            return SavedStateRegistryController(owner)
        }
    }

}
