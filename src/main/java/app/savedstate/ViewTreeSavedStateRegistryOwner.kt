package app.savedstate

import android.view.View

import androidx.savedstate.R
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Set the [SavedStateRegistryOwner] associated with this [View] tree.
 *
 *
 * Calling with a null [SavedStateRegistryOwner] will clear the association.
 */
fun View.setViewTreeSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    // Stored as a tag on this view; each call replaces the previous owner.
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
