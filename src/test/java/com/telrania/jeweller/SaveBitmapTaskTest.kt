/*
 * Checks that SaveBitmapTask writes a bitmap as a PNG named after the given name in the app's
 * private directory, replaces it on a second save under that name, and reports null when the file
 * cannot be written.
 */
package com.telrania.jeweller

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SaveBitmapTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.device()

    /**
     * Starts the task on a new bitmap of the given width, runs the main looper until the callback
     * sets done, and returns the path the callback got.
     */
    private fun save(name: String, width: Int): String? {
        var done = false
        var result: String? = null
        SaveBitmapTask(app, name, object : SaveBitmapTask.Callback {
            override fun onSavingFinished(path: String?) {
                result = path
                done = true
            }
        }).execute(Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888))
        TestSupport.idleUntil("save of $name") { done }
        return result
    }

    @Test
    fun savesByNameInPrivateStorageReplacingAndNullOnFailure() {
        val dir = app.getDir(app.getString(R.string.app_name), android.content.Context.MODE_PRIVATE)
        val first = save("main", 20)
        assertEquals(File(dir, "main.png").absolutePath, first)
        // The same name replaces the earlier file; another name is a file of its own.
        assertEquals(first, save("main", 30))
        // A decoded width of 30 shows the second save overwrote the first.
        assertEquals(30, BitmapFactory.decodeFile(first).width)
        assertNotEquals(first, save("other", 40))
        // Still 30, so saving under another name left main.png alone.
        assertEquals(30, BitmapFactory.decodeFile(first).width)
        // A file that can't be written gives null, which the callers turn into a popup.
        File(dir, "blocked.png").mkdir()
        // The directory made at blocked.png stands where the PNG would be written.
        assertNull(save("blocked", 20))
    }
}
