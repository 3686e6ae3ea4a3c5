package com.telrania.jeweller

import android.graphics.Bitmap
import com.telrania.jeweller.utils.SaveUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileNotFoundException

/** Saving by name is covered through SaveBitmapTaskTest; here the load side the screens read back. */
@RunWith(RobolectricTestRunner::class)
class SaveUtilsTest {
    @Before
    fun setUp() = TestSupport.device()

    @Test
    fun loadsTheImageSavedUnderANameAndThrowsForAMissingOne() {
        val utils = SaveUtils(RuntimeEnvironment.getApplication())
        utils.saveImageToInternalStorage(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), "FinalImage")
        val loaded = utils.loadBitmapFromInternalStorage("FinalImage")
        assertEquals(listOf(7, 5), listOf(loaded.width, loaded.height))
        // A name never saved throws; the screens reading back catch it.
        try {
            utils.loadBitmapFromInternalStorage("MyImage9")
            throw AssertionError("no file, no bitmap")
        } catch (expected: FileNotFoundException) {
        }
    }
}
