package androidx.lifecycle

import androidx.savedstate.SavedStateRegistry.SavedStateProvider

/**
 * Keeps the [SavedStateHandle]s of a [ViewModelStoreOwner] by key, so [SavedStateHandlesRestorer]
 * can save them all.
 */
internal class SavedStateHandlesVM : ViewModel() {
    val holders = mutableMapOf<String, SavedStateHandleHolder>()
}

/**
 * One handle of [SavedStateHandlesVM.holders] and the provider that saves it.
 */
internal class SavedStateHandleHolder(handle: SavedStateHandle) {
    val savedStateProvider: SavedStateProvider = handle.savedStateProvider()
}

/**
 * The owner's one [SavedStateHandlesVM], made on first use and kept in its [ViewModelStore].
 */
internal fun getSavedStateHandlesVM(owner: ViewModelStoreOwner): SavedStateHandlesVM =
    ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory())
        .get("androidx.lifecycle.internal.SavedStateHandlesVM", SavedStateHandlesVM::class.java)
