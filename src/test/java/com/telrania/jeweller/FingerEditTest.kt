/*
 * Covers the erase and paint screens end to end. Each test saves a 60 x 40 opaque red image
 * through SaveUtils and starts the screen with its path. It then drags one horizontal finger
 * stroke over the FingerDrawView, taps Done and decodes the file named in the result intent.
 * returnedFile waits for the activity to finish, then checks RESULT_OK and that the file exists
 * before decoding. The failure test blocks the save with a folder and expects a popup while the
 * activity stays open.
 */
package com.telrania.jeweller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.utils.SaveUtils
import com.telrania.jeweller.utils.AppResources
import com.telrania.jeweller.view.EraseCropActivity
import com.telrania.jeweller.view.FingerDrawView
import com.telrania.jeweller.view.StickerPaintActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The erase and paint screens, started as EditActivity starts them, edited by finger, Done. */
@RunWith(RobolectricTestRunner::class)
class FingerEditTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Resolved once from resources. Both the starting intent and the result intent use this key.
     */
    private val pathKey = app.getString(R.string.text_image_path)

    @Before
    fun setUp() = TestSupport.device()

    /**
     * Runs pending main-looper tasks, so work posted during setup has finished before the test
     * touches the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The image saved as EditPresenter saves it before opening either screen; opaque, as a photo. */
    private fun saved(name: String = "main") = SaveUtils(app).saveImageToInternalStorage(
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED); setHasAlpha(false) }, name)!!

    /**
     * The stroke goes down at x 20, then moves and lifts at x 60, all at y 50. Each event must be
     * consumed, meaning dispatchTouchEvent returns true, or the view did not take the touch.
     */
    private fun stroke(v: View) {
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f))
            assertTrue(v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0)))
    }

    private fun returnedFile(activity: Activity): Bitmap {
        // Done does not finish the screen at once, so the test waits until it is finishing before
        // reading the result.
        TestSupport.idleUntil("saved image") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra(pathKey)!!
        assertTrue(File(path).exists())
        return BitmapFactory.decodeFile(path)
    }

    /**
     * Gathers all on-screen text, so the failure test can look for the popup message anywhere in
     * the window.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun eraseByFingerThenDoneReturnsTheSavedImage() {
        val intent = Intent(app, EraseCropActivity::class.java).putExtra(pathKey, saved())
            .putExtra(app.getString(R.string.text_erase_mode), true)
        val activity = Robolectric.buildActivity(EraseCropActivity::class.java, intent).setup().get()
        idle()
        val finger = activity.findViewById<FingerDrawView>(R.id.fdv_erase)
        stroke(finger)
        assertTrue(finger.bitmap.hasAlpha()) // what Done saves: cleared strokes transparent, not black
        activity.findViewById<View>(R.id.btn_erase_done).performClick()
        val image = returnedFile(activity)
        // Erasing keeps the input size of 60 x 40.
        assertEquals(60, image.width)
        assertEquals(40, image.height)
    }

    @Test
    fun paintByFingerThenDoneReturnsTheStickerAtTheGivenSize() {
        val intent = Intent(app, StickerPaintActivity::class.java).putExtra(pathKey, saved())
            .putExtra(app.getString(R.string.text_paint_width), 30)
            .putExtra(app.getString(R.string.text_paint_height), 20)
        val activity = Robolectric.buildActivity(StickerPaintActivity::class.java, intent).setup().get()
        idle()
        val colors = activity.findViewById<RecyclerView>(R.id.rv_paint_color)
        // Taps the third colour swatch. The finger view's paint must then match mColorArray[2],
        // resolved through ContextCompat.
        colors.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val finger = activity.findViewById<FingerDrawView>(R.id.fdv_paint)
        assertEquals(ContextCompat.getColor(app, AppResources.mColorArray[2]), finger.paint.color)
        stroke(finger)
        activity.findViewById<View>(R.id.btn_paint_done).performClick()
        val image = returnedFile(activity)
        assertEquals(30, image.width)
        assertEquals(20, image.height)
    }

    @Test
    fun failedSaveShowsAPopupAndStays() {
        // The input is saved under "sticker", so a folder named main.png can sit in the same
        // directory without replacing the input.
        val input = saved("sticker")
        // A folder in the place of main.png makes the save fail.
        File(File(input).parentFile, "main.png").mkdir()
        val intent = Intent(app, EraseCropActivity::class.java).putExtra(pathKey, input)
        val activity = Robolectric.buildActivity(EraseCropActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btn_erase_done).performClick()
        TestSupport.idleUntil("popup") { "failed to process image" in texts(activity.window.decorView) }
        // After the failed save the screen stays open, so no result is returned.
        assertFalse(activity.isFinishing)
    }
}
