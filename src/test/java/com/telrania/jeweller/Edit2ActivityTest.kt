/*
 * Drives Edit2Activity under Robolectric from launch to save, checking effects, image stickers,
 * overlays, text stickers and the hand-off to the crop, paint and erase screens. Each test starts
 * the screen through start(), which saves a 200x300 photo, passes its path under the
 * text_image_path key and waits until fl_save has been laid out. Work that finishes later is
 * waited on with TestSupport.idleUntil. openCategory must run before pickSticker, since
 * pickSticker clicks a row of the sub-category list that openCategory returns. Private fields read
 * by reflection (mGPUImage, mFilter, mTextPaint and Picasso's cache) expose filter and paint state
 * to the assertions.
 */
package com.telrania.jeweller

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Cache
import com.squareup.picasso.Picasso
import com.telrania.jeweller.textSticker.TextSticker
import com.telrania.jeweller.textSticker.TextStickerView
import com.telrania.jeweller.utils.SaveUtils
import com.telrania.jeweller.view.CustomCropActivity
import com.telrania.jeweller.view.Edit2Activity
import com.telrania.jeweller.view.EraseCropActivity
import com.telrania.jeweller.view.StickerPaintActivity
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class Edit2ActivityTest {
    /**
     * The photo path goes in under pathKey, and the paint and erase results come back under the
     * same key.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val pathKey = app.getString(R.string.text_image_path)

    @Before
    fun setUp() = TestSupport.device()

    /** As EditActivity's Next: the photo saved as main.png, its path handed on under text_image_path. */
    private fun start(beforeLoad: (Edit2Activity) -> Unit = {}): Edit2Activity {
        // The 200x300 size is checked later: fl_save must keep its 2:3 ratio.
        val photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
        val intent = Intent(app, Edit2Activity::class.java)
            .putExtra(pathKey, SaveUtils(app).saveImageToInternalStorage(photo, "main"))
        // Only create() runs at first, so beforeLoad can act on the activity before start and
        // resume.
        val c = Robolectric.buildActivity(Edit2Activity::class.java, intent).create()
        beforeLoad(c.get()) // the categories arrive after two more turns of the main looper
        val a = c.start().postCreate(null).resume().visible().get()
        // A non-zero fl_save width means layout has run, and the tests then rely on measured sizes
        // such as tsv.width.
        TestSupport.idleUntil("layout") { a.findViewById<View>(R.id.fl_save).width > 0 }
        return a
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly; a tree with
     * no such view gives false.
     */
    private fun has(v: View, text: String): Boolean = v is TextView && v.text.toString() == text ||
        v is ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it), text) }

    /** In steps of looper time, so a short popup is seen before it times out. */
    private fun popup(a: Activity, text: String) {
        // At most 100 steps of 20 ms, that is 2 s of looper time; it returns at the first step
        // that finds the text, otherwise the test fails.
        repeat(100) { if (has(a.window.decorView, text)) return; shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS) }
        fail("no popup $text")
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Taps the tab until its categories (loaded in the background) open; then sub-category [cat]'s images. */
    private fun openCategory(a: Activity, tab: Int, cat: Int): RecyclerView {
        val cats = a.findViewById<RecyclerView>(R.id.rv_sticker_categories)
        val subs = a.findViewById<RecyclerView>(R.id.rv_sticker_sub_categories)
        // The click sits inside the predicate, so the tab is clicked again on every poll until the
        // category list has an adapter.
        TestSupport.idleUntil("categories") { click(a, tab); cats.adapter != null }
        // Requiring more than cat laid-out rows keeps getChildAt(cat) in range below.
        TestSupport.idleUntil("first sub-category") { cats.childCount > cat && subs.childCount > 0 }
        if (cat > 0) {
            // The old adapter is kept so the wait can tell when clicking row cat has put a new one
            // in place; for cat 0 the first list is returned as is.
            val first = subs.adapter
            cats.getChildAt(cat).performClick()
            TestSupport.idleUntil("sub-category $cat") { subs.adapter !== first && subs.childCount > 0 }
        }
        return subs
    }

    /** Picks the first image; it becomes sticker number [n]. */
    private fun pickSticker(a: Activity, subs: RecyclerView, n: Int = 1): ImageView {
        // As when the image has left the memory cache: it is loaded again, through a target
        (Picasso::class.java.getDeclaredField("cache").apply { isAccessible = true }.get(Picasso.get()) as Cache).clear()
        // Only the first image is clicked; n says how many stickers fl_stickers should hold
        // afterwards, so a second call with n = 2 adds another.
        subs.getChildAt(0).findViewById<View>(R.id.iv_rv_sticker_sub_categories).performClick()
        System.gc() // which the image loader holds only weakly
        val fl = a.findViewById<FrameLayout>(R.id.fl_stickers)
        TestSupport.idleUntil("sticker") { fl.childCount == n }
        // The newest sticker is the last child, at index n - 1.
        return fl.getChildAt(n - 1) as ImageView
    }

    /**
     * Compares only the top-left pixel, and requires the drawable to be a BitmapDrawable, or the
     * cast throws.
     */
    private fun pixel(iv: ImageView) = (iv.drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    /**
     * Reads the sticker's private mTextPaint so the tests can check bold, skew, underline, alpha,
     * typeface and colour on it.
     */
    private fun paint(s: TextSticker) =
        TextSticker::class.java.getDeclaredField("mTextPaint").apply { isAccessible = true }.get(s) as TextPaint

    /**
     * Returns the dialog so callers can check whether OK closed it.
     */
    private fun addText(a: Activity, text: String): android.app.Dialog {
        click(a, R.id.ll_text)
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.dialogEditText).setText(text)
        d.findViewById<View>(R.id.dialog_ok).performClick()
        return d
    }

    /**
     * Callers pass increasing times t. Taps 100 ms apart are asserted as a double tap, and taps
     * 1000 ms apart as separate clicks.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float, t: Long) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0))

    /**
     * The UP is sent only if the view took the DOWN, so a touch the view declines returns false
     * with no UP.
     */
    private fun tap(v: View, x: Float, y: Float, t: Long) =
        touch(v, MotionEvent.ACTION_DOWN, x, y, t).also { if (it) touch(v, MotionEvent.ACTION_UP, x, y, t + 10) }

    @Test
    fun effectStickerTextAndSaveReachTheCropScreen() {
        val a = start()
        val flSave = a.findViewById<View>(R.id.fl_save)
        // 2:3 holds when, for example, the frame is 400x600.
        assertEquals(flSave.width * 3, flSave.height * 2) // sized to the 200x300 photo

        click(a, R.id.ll_effects)
        val effects = a.findViewById<RecyclerView>(R.id.rv_effects)
        TestSupport.idleUntil("effects") { effects.childCount > 3 }
        // The activity's GPUImage and its current mFilter are read by reflection to see which
        // effect is applied.
        val gpu = Edit2Activity::class.java.getDeclaredField("mGPUImage").apply { isAccessible = true }.get(a)
        val filter = GPUImage::class.java.getDeclaredField("mFilter").apply { isAccessible = true }
        // Item 0 has to leave no tone-curve filter and item 3 has to set one; each change is
        // polled for.
        effects.getChildAt(0).findViewById<View>(R.id.item_effect_iv).performClick()
        TestSupport.idleUntil("None") { filter.get(gpu) !is GPUImageToneCurveFilter }
        effects.getChildAt(3).findViewById<View>(R.id.item_effect_iv).performClick()
        TestSupport.idleUntil("a tone curve") { filter.get(gpu) is GPUImageToneCurveFilter }

        val subs = openCategory(a, R.id.ll_stickers, 1) // refCode 203
        // The second category (index 1) holds two images.
        assertEquals(2, subs.adapter!!.itemCount)
        assertEquals(Color.rgb(194, 24, 91), pixel(pickSticker(a, subs)))
        // Picking a sticker hides ll_sticker.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_sticker).visibility)

        addText(a, "Hi")
        assertEquals("Hi", (a.findViewById<TextStickerView>(R.id.tsv_edit2).currentSticker as TextSticker).text)

        // Saving starts CustomCropActivity with the static CropBitmap at the size of fl_save, and
        // finishes this screen.
        click(a, R.id.ll_save)
        assertEquals(CustomCropActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(flSave.width, CustomCropActivity.CropBitmap.width)
        assertEquals(flSave.height, CustomCropActivity.CropBitmap.height)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aPhotoThatDoesNotDecodeEndsTheScreenWithItsMessage() {
        // The path points at a file under filesDir that is never written.
        val intent = Intent(app, Edit2Activity::class.java).putExtra(pathKey, "${app.filesDir}/none.png")
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device
        // setup() runs the whole lifecycle, and the screen has already finished itself with the
        // unknown-error toast.
        assertTrue(Robolectric.buildActivity(Edit2Activity::class.java, intent).setup().get().isFinishing)
        assertEquals(app.getString(R.string.text_unknown_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun overlaysOfflineBeforeLoadThenLoaded() {
        // The overlays tab is tapped before the categories exist, and the offline popup must show.
        // Afterwards the same tab opens normally.
        val a = start { click(it, R.id.ll_overlays); popup(it, "please enable internet for More overlays") }
        val subs = openCategory(a, R.id.ll_overlays, 0) // refCode 271
        assertEquals(2, subs.adapter!!.itemCount)
        assertEquals(Color.rgb(251, 192, 45), pixel(pickSticker(a, subs)))
        // The second pick passes n = 2, so the helper waits for two stickers.
        assertEquals(150, pickSticker(a, subs, 2).imageAlpha) // as the bar, already at 150, shows
    }

    @Test
    fun addTextRulesAndStyles() {
        val a = start()
        val tsv = a.findViewById<TextStickerView>(R.id.tsv_edit2)
        // Styling with no text sticker only shows a popup.
        click(a, R.id.iv_bold_text)
        popup(a, "please add text sticker")

        // Empty text is refused: the popup shows, the dialog stays open and no sticker is made,
        // until cancel closes it.
        val d = addText(a, "")
        popup(a, "Empty Text can't be accepted")
        assertTrue(d.isShowing)
        assertNull(tsv.currentSticker)
        d.findViewById<View>(R.id.dialog_cancel).performClick()
        assertFalse(d.isShowing)

        assertFalse(addText(a, "Hi").isShowing)
        val s = tsv.currentSticker as TextSticker
        val p = paint(s)
        // Bold toggles on each click, and italic shows as a negative skew.
        click(a, R.id.iv_bold_text); assertTrue(p.isFakeBoldText)
        click(a, R.id.iv_bold_text); assertFalse(p.isFakeBoldText)
        click(a, R.id.iv_italic_text); assertTrue(p.textSkewX < 0)
        click(a, R.id.iv_underline_text); assertTrue(p.isUnderlineText)
        // The bars do not map one to one: size progress 20 gives text size 20, shadow 80 gives a
        // shadowValue of 10 and opacity 240 gives paint alpha 200.
        a.findViewById<SeekBar>(R.id.sb_text_size).progress = 20
        a.findViewById<SeekBar>(R.id.sb_text_shadow).progress = 80
        a.findViewById<SeekBar>(R.id.sb_text_opacity).progress = 240
        assertEquals(20f, s.textsize)
        assertEquals(10, s.shadowValue)
        assertEquals(200, p.alpha)

        tap(tsv, tsv.width / 2f, tsv.height / 2f, 0) // opens the text tools with the font and colour lists
        val fonts = a.findViewById<RecyclerView>(R.id.rv_text_font)
        val colours = a.findViewById<RecyclerView>(R.id.rv_text_color)
        // Both lists need at least two rows, because row 1 is clicked in each.
        TestSupport.idleUntil("font and colour lists") { fonts.childCount > 1 && colours.childCount > 1 }
        val before = p.typeface
        fonts.getChildAt(1).performClick()
        assertTrue(p.typeface != null && p.typeface != before)
        colours.getChildAt(1).performClick()
        // Only the RGB bits are compared (mask 0xFFFFFF). The next line shows that choosing a
        // colour keeps alpha at 200.
        assertEquals(ContextCompat.getColor(a, R.color.color_black) and 0xFFFFFF, p.color and 0xFFFFFF)
        assertEquals(200, p.alpha)
    }

    @Test
    fun textStickerTouchCallbacks() {
        val a = start()
        val tsv = a.findViewById<TextStickerView>(R.id.tsv_edit2)
        val tools = a.findViewById<View>(R.id.ll_text_layout)
        addText(a, "Hi")
        // The sticker's box is worked out from this drawable, scaled down to fit the view (never
        // above 1) and centred. For example, a 1080x1620 view and a 500x300 drawable give scale 1
        // and right = 540 + 250 = 790.
        val box = ContextCompat.getDrawable(a, R.drawable.sticker_transparent_background)!!
        val scale = minOf(1f, tsv.width / box.intrinsicWidth.toFloat(), tsv.height / box.intrinsicHeight.toFloat())
        val cx = tsv.width / 2f
        val cy = tsv.height / 2f
        val right = cx + box.intrinsicWidth * scale / 2
        val top = cy - box.intrinsicHeight * scale / 2
        val bottom = cy + box.intrinsicHeight * scale / 2

        assertFalse(tap(tsv, cx, top - 40, 0)) // outside: not taken, selection cleared
        assertNull(tsv.currentSticker)
        tap(tsv, cx, cy, 1000) // click: tools open with the sticker's size
        assertEquals(View.VISIBLE, tools.visibility)
        // After the click, the size bar shows the sticker's size, 32.
        assertEquals(32, a.findViewById<SeekBar>(R.id.sb_text_size).progress)
        tap(tsv, cx, cy, 1100) // double tap: the dialog pre-filled with the text, OK changes that sticker
        val edit = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dialogEditText)
        assertEquals("Hi", edit.text.toString())
        val sticker = tsv.currentSticker as TextSticker
        edit.setText("Ho")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ok).performClick()
        // OK edits the same sticker object and does not add a new one.
        assertSame(sticker, tsv.currentSticker)
        assertEquals("Ho", sticker.text)

        // After the tools close, a drag down 60 px and release must reopen them. It also moves the
        // sticker 60 px lower, which the later coordinates add.
        click(a, R.id.iv_close_textlayout)
        touch(tsv, MotionEvent.ACTION_DOWN, cx, cy, 2000)
        touch(tsv, MotionEvent.ACTION_MOVE, cx, cy + 60, 2010)
        touch(tsv, MotionEvent.ACTION_UP, cx, cy + 60, 2020) // drag finished: tools open again
        assertEquals(View.VISIBLE, tools.visibility)

        // Zoom icon (right-bottom, now 60 px lower) dragged outwards: the sticker grows past its old top.
        touch(tsv, MotionEvent.ACTION_DOWN, right, bottom + 60, 3000)
        // The move goes twice as far from the centre as the corner, so the sticker's size doubles.
        touch(tsv, MotionEvent.ACTION_MOVE, cx + (right - cx) * 2, cy + 60 + (bottom - cy) * 2, 3010)
        touch(tsv, MotionEvent.ACTION_UP, cx + (right - cx) * 2, cy + 60 + (bottom - cy) * 2, 3020)
        // This tap lands 20 px above the moved box's old top, which is inside the box only if the
        // zoom grew it, so the sticker stays selected.
        tap(tsv, cx, top + 60 - 20, 4000)
        // the delete icon (right-top)
        assertTrue(tsv.currentSticker is TextSticker)

        // The doubled box's right-top corner, which is the delete icon: x = cx + 2(right - cx), y
        // = cy + 60 - 2(cy - top).
        tap(tsv, cx + (right - cx) * 2, cy + 60 - (cy - top) * 2, 6000)
        assertNull(tsv.currentSticker)
        assertEquals(View.GONE, tools.visibility)
        assertFalse(tap(tsv, cx, cy + 60, 7000)) // gone from the view
    }

    @Test
    fun imageStickerToolsAndBack() {
        val a = start()
        val sticker = pickSticker(a, openCategory(a, R.id.ll_stickers, 0)) // refCode 202
        // A new image sticker starts at alpha 150.
        assertEquals(150, sticker.imageAlpha)
        // The alpha bar's progress is used directly as imageAlpha.
        a.findViewById<SeekBar>(R.id.sb_alpha).progress = 80
        assertEquals(80, sticker.imageAlpha)
        click(a, R.id.iv_sticker_flip)
        // The flip is polled for until rotationY reaches 180.
        TestSupport.idleUntil("flip") { sticker.rotationY == 180f }

        // This one 64x64 blue PNG serves as the result of both the paint and the erase screens.
        val edited = SaveUtils(app).saveImageToInternalStorage(
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }, "edited")
        for ((id, screen) in listOf(R.id.iv_sticker_paint to StickerPaintActivity::class.java,
                R.id.iv_sticker_erase to EraseCropActivity::class.java)) {
            // The sticker is reset to a blank bitmap first, so the blue check proves the returned
            // image was applied.
            sticker.setImageBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
            click(a, id)
            TestSupport.idleUntil("${screen.simpleName} started") { shadowOf(a).peekNextStartedActivityForResult() != null }
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(screen.name, started.intent.component!!.className)
            // The editor gets the sticker's image as a .png path under the shared key.
            assertTrue(started.intent.getStringExtra(pathKey)!!.endsWith(".png"))
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(pathKey, edited))
            assertEquals(Color.BLUE, pixel(sticker))
        }

        // Deleting the only sticker leaves fl_stickers empty and hides both sticker menus.
        click(a, R.id.iv_sticker_delete)
        assertEquals(0, a.findViewById<FrameLayout>(R.id.fl_stickers).childCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_sticker_menu).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_alpha).visibility)

        TestSupport.backAsksBeforeLeaving(a)
    }
}
