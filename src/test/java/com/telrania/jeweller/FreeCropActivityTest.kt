package com.telrania.jeweller

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.telrania.jeweller.customViews.FreeCropView
import com.telrania.jeweller.view.EraseCropActivity
import com.telrania.jeweller.view.FreeCropActivity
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
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class FreeCropActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.device()

    /** The screen as its onCreate reads its start: the image path under text_image_path. */
    private fun open(width: Int, height: Int): FreeCropActivity {
        val photo = File(app.cacheDir, "free.png")
        FileOutputStream(photo).use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val intent = Intent(app, FreeCropActivity::class.java)
            .putExtra(app.getString(R.string.text_image_path), photo.absolutePath)
        val activity = Robolectric.buildActivity(FreeCropActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Draws a closed lasso with the finger around the image rectangle [l,t,r,b] (image pixels, w x h image). */
    private fun lasso(view: FreeCropView, w: Int, h: Int, l: Float, t: Float, r: Float, b: Float) {
        val scale = minOf(view.width / w.toFloat(), view.height / h.toFloat())
        val dx = (view.width - w * scale) / 2
        val dy = (view.height - h * scale) / 2
        val points = listOf(l to t, r to t, r to b, l to b)
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, dx + x * scale, dy + y * scale, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 9, MotionEvent.ACTION_UP, dx + l * scale, dy + b * scale, 0))
    }

    private fun shownText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shownText(view.getChildAt(it), text) }
        else -> false
    }

    private fun click(activity: FreeCropActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun lassoCropIsSavedAndOpensErase() {
        val activity = open(200, 100)
        val view = activity.findViewById<FreeCropView>(R.id.fcv)
        val blurBar = activity.findViewById<SeekBar>(R.id.sb_blur)
        // Blur before a crop: popup, no bar.
        click(activity, R.id.ll_blur)
        assertTrue(shownText(activity.window.decorView, "Please Crop the Image..."))
        assertEquals(View.GONE, blurBar.visibility)

        // Rotated a quarter turn, the image stands 100 x 200; the lasso cuts its 60 x 100 part.
        click(activity, R.id.ll_rotate)
        lasso(view, 100, 200, 20f, 40f, 80f, 140f)
        assertTrue(view.isImageCropped)
        click(activity, R.id.ll_blur)
        assertEquals(View.VISIBLE, blurBar.visibility)
        assertEquals(40, blurBar.progress)

        assertTrue(activity.onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(R.id.action_crop)))
        TestSupport.idleUntil("the erase screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(EraseCropActivity::class.java.name, intent.component!!.className)
        val path = intent.getStringExtra(app.getString(R.string.text_image_path))!!
        val saved = BitmapFactory.decodeFile(path)
        // Blur 40 on a 200 px image: radius 4, fading out 3 sigmas (8.4 px) past the lasso on each
        // side, rounded out to whole pixels.
        assertEquals(60 + 2 * 8.4f, saved.width.toFloat(), 2f)
        assertEquals(100 + 2 * 8.4f, saved.height.toFloat(), 2f)
        assertTrue(activity.isFinishing)
        // The erase screen opens with that image.
        assertFalse(Robolectric.buildActivity(EraseCropActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun lassoOutsideResetFlipAndBack() {
        val activity = open(200, 100)
        val view = activity.findViewById<FreeCropView>(R.id.fcv)
        // A lasso that encloses none of the image cuts nothing.
        lasso(view, 200, 100, -30f, -30f, -5f, -5f)
        assertFalse(view.isImageCropped)
        // Flip keeps the cut; reset drops it, and blur asks for a crop again.
        lasso(view, 200, 100, 10f, 10f, 50f, 50f)
        click(activity, R.id.ll_flip)
        assertTrue(view.isImageCropped)
        click(activity, R.id.ll_reset)
        assertFalse(view.isImageCropped)
        click(activity, R.id.ll_blur)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sb_blur).visibility)

        // Back asks first: Cancel stays, Exit closes.
        assertEquals("All of the changes will lost!", TestSupport.backAsksBeforeLeaving(activity))
    }
}
