/*
 * Supplies saved state for the handles kept in a view model, using one bundle stored in the
 * registry under a fixed key. performRestoreIfNeeded reads that bundle once. consumeRestoredState
 * then gives out one sub-bundle per key and removes it. saveState merges whatever was never
 * consumed with fresh state from each holder. It also clears the flag, so the next consume or
 * restore call reads the registry again.
 */
package androidx.lifecycle

import android.os.Bundle
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistry.SavedStateProvider

internal class SavedStateHandlesRestorer(
    private val savedStateRegistry: SavedStateRegistry,
    viewModelStoreOwner: ViewModelStoreOwner
) : SavedStateProvider {

    /**
     * `true` if the provider was restored
     */
    private var isInitialized = false

    /**
     * State restored from the registry whose entries have not been consumed yet
     */
    private var restoredState: Bundle? = null

    private val handlesVM: Lazy<SavedStateHandlesVM> =
        lazy { getSavedStateHandlesVM(viewModelStoreOwner) }

    override fun saveState(): Bundle = Bundle().apply {
        // Leftover restored entries are copied in first, so a holder that saves under the same key
        // overwrites them.
        restoredState?.let { putAll(it) }
        getHandlesVM().holders.forEach { (key, value) ->
            val savedState = value.savedStateProvider.saveState()
            // Holders that return the shared Bundle.EMPTY instance are left out of the result.
            if (savedState != Bundle.EMPTY) {
                putBundle(key, savedState)
            }
        }
        isInitialized = false
    }

    fun consumeRestoredState(key: String): Bundle? {
        performRestoreIfNeeded()
        val bundle = restoredState?.getBundle(key)
        restoredState?.remove(key)
        // The check is true when restoredState is null or empty, so the bundle is dropped once
        // every key has been consumed.
        if (restoredState?.isEmpty != false) restoredState = null

        return bundle
    }

    fun getHandlesVM() = handlesVM.value

    fun performRestoreIfNeeded() {
        if (isInitialized) return
        restoredState =
            savedStateRegistry.consumeRestoredStateForKey("androidx.lifecycle.internal.SavedStateHandlesProvider")
        isInitialized = true
        // Forces the lazy view model to be created as part of restoring.
        getHandlesVM()
    }
}
