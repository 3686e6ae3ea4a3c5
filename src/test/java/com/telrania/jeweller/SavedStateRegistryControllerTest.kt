/*
 * Exercises SavedStateRegistryController with an owner that drives its own LifecycleRegistry.
 * State given by a provider in one owner is saved into a Bundle and read back by a second owner.
 * Attach and restore are refused once the lifecycle has moved past its first states. An owner set
 * on a view tree is found from a child view.
 */
package com.telrania.jeweller

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import app.savedstate.SavedStateRegistryController
import app.savedstate.setViewTreeSavedStateRegistryOwner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SavedStateRegistryControllerTest {

    /** A component owning its lifecycle and a registry kept by the controller, as an activity does. */
    private class Owner : SavedStateRegistryOwner {
        val lifecycleRegistry = LifecycleRegistry(this)
        /**
         * Created in the constructor, while the lifecycle is still INITIALIZED, which the attach
         * step requires.
         */
        val controller = SavedStateRegistryController.create(this)
        override fun getLifecycle(): Lifecycle = lifecycleRegistry
        override val savedStateRegistry: SavedStateRegistry get() = controller.savedStateRegistry
    }

    @Test
    fun stateSavedByOneOwnerIsRestoredInTheNext() {
        val first = Owner()
        // Restoring null attaches and restores nothing; it has to come before ON_CREATE.
        first.controller.performRestore(null)
        first.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        first.savedStateRegistry.registerSavedStateProvider("photo") { Bundle().apply { putString("path", "a.png") } }
        first.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val saved = Bundle()
        // Writes the provider's bundle, under the key photo, into saved.
        first.controller.performSave(saved)

        val next = Owner()
        // Attaching explicitly here, but not for first, shows both orders are accepted.
        next.controller.performAttach()
        next.controller.performRestore(saved)
        next.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        assertEquals("a.png", next.savedStateRegistry.consumeRestoredStateForKey("photo")!!.getString("path"))
    }

    @Test
    fun attachAndRestoreKeepToTheOwnersEarlyStates() {
        val created = Owner()
        created.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // After ON_CREATE the lifecycle is CREATED, no longer INITIALIZED, so attach throws.
        val late = assertThrows(IllegalStateException::class.java) { created.controller.performAttach() }
        assertEquals("Restarter must be created only during owner's initialization stage", late.message)
        // Restore attaches first when needed, so it refuses the same way.
        assertThrows(IllegalStateException::class.java) { created.controller.performRestore(null) }

        val started = Owner()
        started.controller.performRestore(null)
        started.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // This owner was restored once while INITIALIZED; a restore after reaching STARTED throws.
        val restore = assertThrows(IllegalStateException::class.java) { started.controller.performRestore(Bundle()) }
        assertEquals("performRestore cannot be called when owner is STARTED", restore.message)
    }

    @Test
    fun setTiesTheOwnerToTheViewTree() {
        val owner = Owner()
        val root = FrameLayout(RuntimeEnvironment.getApplication())
        val child = View(root.context).also { root.addView(it) }
        // Children find the owner by walking up their parents to root, so setting null there
        // clears it for them.
        root.setViewTreeSavedStateRegistryOwner(owner)
        assertSame(owner, child.findViewTreeSavedStateRegistryOwner())
        root.setViewTreeSavedStateRegistryOwner(null)
        assertNull(child.findViewTreeSavedStateRegistryOwner())
    }
}
