/*
 * Drives BeautyActivity under Robolectric on a 64x64 grey photo saved as "main". It covers shades
 * and whitening, Done's result, remove, zoom by drag and pinch, blemish smoothing, reset, Home,
 * and a photo that fails to decode; the last test runs HighPassFilterTask alone. Effects are
 * judged over the red channel by mean brightness and by the mean step between neighbouring pixels.
 */
package com.telrania.jeweller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.telrania.jeweller.backgroundTasks.HighPassFilterTask
import com.telrania.jeweller.customViews.BeautyView
import com.telrania.jeweller.utils.SaveUtils
import com.telrania.jeweller.view.BeautyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Random
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class BeautyActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each pixel is grey at 100 plus nextInt(40), so 100 to 139 with a mean near 119.5; seed 1
     * gives the same noise on every run.
     */
    private val photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply {
        val random = Random(1)
        for (y in 0 until 64) for (x in 0 until 64) {
            val v = 100 + random.nextInt(40)
            setPixel(x, y, Color.rgb(v, v, v))
        }
    }

    @Before
    fun setUp() = TestSupport.device()

    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    private fun brightness(b: Bitmap) = pixels(b).map { Color.red(it) }.average()
    /**
     * Pixels are taken in row order, so the last pixel of a row is also compared with the first of
     * the next.
     */
    private fun noise(b: Bitmap) = pixels(b).toList().zipWithNext { p, q -> abs(Color.red(p) - Color.red(q)) }.average()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the dispatch result, which the tests read as whether the view took the touch.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float = 10f) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Opens the screen as EditActivity.openBeautyActivity does, with the photo saved as "main". */
    private fun open(): BeautyActivity {
        // Saving under the same name each time replaces main.png, so every test starts from the
        // same file.
        val path = SaveUtils(app).saveImageToInternalStorage(photo, "main")
        val intent = Intent(app, BeautyActivity::class.java).putExtra("BEAUTYPATH", path)
        return Robolectric.buildActivity(BeautyActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle() }

    /** Drags the thumb of a seek bar and releases it, as a finger does. */
    private fun slide(bar: SeekBar) {
        // From half to 95% of the width, so the bar's progress rises by close to half its range
        // before the release.
        touch(bar, MotionEvent.ACTION_DOWN, bar.width * 0.5f)
        touch(bar, MotionEvent.ACTION_MOVE, bar.width * 0.95f)
        touch(bar, MotionEvent.ACTION_UP, bar.width * 0.95f)
    }

    /**
     * mBrushPaint is private, so it is read by reflection; renaming the field makes
     * getDeclaredField throw here.
     */
    private fun brushColor(v: BeautyView) =
        BeautyView::class.java.getDeclaredField("mBrushPaint").apply { isAccessible = true }.get(v).let { (it as Paint).color }

    @Test
    fun shadesAndWhiteningBarThenDoneReturnTheSavedPhoto() {
        val activity = open()
        val beauty = activity.findViewById<BeautyView>(R.id.beauty_view)
        val shades = activity.findViewById<RecyclerView>(R.id.rv_beauty)
        assertEquals(26, shades.adapter!!.itemCount)
        // The first foundation shade is applied at once: a finger paints it.
        assertTrue(touch(beauty, MotionEvent.ACTION_DOWN, 10f))
        assertEquals(ContextCompat.getColor(app, R.color.colorFoundation01), brushColor(beauty))
        // Row 0 is the None row: after it the view refuses the touch.
        shades.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertFalse("None paints nothing", touch(beauty, MotionEvent.ACTION_DOWN, 10f))
        click(activity, R.id.ll_hair_color)
        shades.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertTrue(touch(beauty, MotionEvent.ACTION_DOWN, 10f))
        assertEquals(ContextCompat.getColor(app, R.color.colorHair03), brushColor(beauty))

        click(activity, R.id.ll_whitening)
        slide(activity.findViewById(R.id.sb_whitener))
        // The filtered bitmap arrives later, so the test waits until the view's bitmap differs
        // from the photo.
        TestSupport.idleUntil("whitened photo") { beauty.bitmap.sameAs(photo).not() }
        // A gain of more than 10 levels on a mean near 119.5.
        assertTrue(brightness(beauty.bitmap) > brightness(photo) + 10)

        shadowOf(activity).clickMenuItem(R.id.action_done)
        TestSupport.idleUntil("saved photo") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = shadowOf(activity).resultIntent.getStringExtra(app.getString(R.string.text_image_path))!!
        assertTrue(File(saved).exists())
        // Width 64 shows the photo is saved at its own size, not at the view's.
        assertEquals(64, BitmapFactory.decodeFile(saved).width)
    }

    @Test
    fun removeZoomBlemishResetAndBack() {
        val activity = open()
        val beauty = activity.findViewById<BeautyView>(R.id.beauty_view)
        click(activity, R.id.ll_remove)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_beauty).visibility)
        assertTrue("Remove wipes with the finger", touch(beauty, MotionEvent.ACTION_DOWN, 10f))

        click(activity, R.id.ll_zoom)
        // A drag from (10, 10) to (40, 30) must move the view by the finger's travel, 30 across
        // and 20 down, within half a pixel.
        touch(beauty, MotionEvent.ACTION_DOWN, 10f)
        touch(beauty, MotionEvent.ACTION_MOVE, 40f, 30f)
        touch(beauty, MotionEvent.ACTION_UP, 40f, 30f)
        assertEquals(30f, beauty.translationX, 0.5f)
        assertEquals(20f, beauty.translationY, 0.5f)
        // The pinch doubles the finger span from 40 to 80, so a scale near 2 is expected; the test
        // asks only for more than 1.5.
        pinch(beauty)
        assertTrue(beauty.scaleX > 1.5f)

        click(activity, R.id.ll_blemish)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_reset).visibility)
        slide(activity.findViewById(R.id.sb_blemish))
        TestSupport.idleUntil("smoothed photo") { beauty.bitmap.sameAs(photo).not() }
        // Smoothing must cut the mean neighbour step to under half of the photo's.
        assertTrue(noise(beauty.bitmap) < noise(photo) / 2)

        click(activity, R.id.iv_reset)
        // Reset must bring back the photo pixel for pixel.
        TestSupport.idleUntil("photo reset") { beauty.bitmap.sameAs(photo) }

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).resultIntent?.getStringExtra(app.getString(R.string.text_image_path)))
    }

    @Test
    fun aPhotoThatDoesNotDecodeEndsTheScreen() {
        // Without this the shadow decoder hands back a bitmap even for a missing file, and the
        // failure paths would not run.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device
        // At the start: setup stops with a toast, and the screen closes without a crash.
        val none = Intent(app, BeautyActivity::class.java).putExtra("BEAUTYPATH", File(app.filesDir, "none.png").path)
        // No assertion: setup and destroy must run through without throwing on a path that does
        // not exist.
        Robolectric.buildActivity(BeautyActivity::class.java, none).setup().destroy()
        // Gone before Reset: "Image Not Supported", and the screen finishes.
        val activity = open()
        // Deleting main.png after the screen opened makes the reset's reload fail.
        File(activity.intent.getStringExtra("BEAUTYPATH")!!).delete()
        click(activity, R.id.iv_reset)
        TestSupport.idleUntil("the reset's end") { activity.isFinishing }
        assertEquals("Image Not Supported", ShadowToast.getTextOfLatestToast())
    }

    private fun pinch(v: View) {
        // Two finger pointers with ids 0 and 1, placed on y 100 at 100 minus and plus the spread.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun event(action: Int, n: Int, spread: Float) = MotionEvent.obtain(0, 0, action, n, props,
            Array(n) { MotionEvent.PointerCoords().apply { x = 100f + (if (it == 0) -spread else spread); y = 100f } },
            0, 0, 1f, 1f, 0, 0, 0, 0)
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 20f))
        // Pointer index 1 goes into the action's index bits, so the second finger lands after the
        // first; spread 20 puts them 40 apart.
        v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 20f))
        // Spreads 25, 30, 35 and 40 widen the span from 50 to 80 in steps of 10.
        for (s in 25..40 step 5) v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, s.toFloat()))
        v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 40f))
    }

    private fun filter(whitening: Boolean, strength: Float, input: Bitmap): Bitmap {
        // Set by the callback; idleUntil waits until it is non-null.
        var out: Bitmap? = null
        HighPassFilterTask(whitening, strength, object : HighPassFilterTask.Callback {
            override fun onProcessingFinished(bitmap: Bitmap) { out = bitmap }
            override fun onProcessingFailed() = throw AssertionError("failed")
        }).execute(input)
        TestSupport.idleUntil("filter") { out != null }
        return out!!
    }

    @Test
    fun highPassFilterSmoothsWhitensAndLeavesAtZero() {
        // A copy of the input's pixels, compared at the end to show that no filter run changed its
        // input.
        val before = pixels(photo)
        assertTrue(noise(filter(false, 100f, photo)) < noise(photo) / 2)
        // Strength 50 must leave more noise than 100, so smoothing grows with strength.
        assertTrue(noise(filter(false, 50f, photo)) > noise(filter(false, 100f, photo)))
        val white = filter(true, 100f, photo)
        assertTrue(brightness(white) > brightness(photo) + 10)
        assertEquals(255, Color.alpha(white.getPixel(5, 5)))
        // Strength 0 returns the image unchanged in both modes.
        assertTrue(filter(false, 0f, photo).sameAs(photo))
        assertTrue(filter(true, 0f, photo).sameAs(photo))
        // A strong edge stays sharp while smoothing.
        val edge = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).apply {
            for (y in 0 until 20) for (x in 0 until 20) setPixel(x, y, if (x < 10) Color.BLACK else Color.WHITE)
        }
        // A black-white edge at x 10 must survive strength 100 exactly, while the noise in the
        // photo is smoothed away.
        assertTrue(filter(false, 100f, edge).sameAs(edge))
        assertTrue(pixels(photo).contentEquals(before))
    }
}
