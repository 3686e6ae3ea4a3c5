/*
 * Drives EditActivity under Robolectric: picking suits and jewellery stickers from the tab pages,
 * moving and styling the selected sticker, undo and redo, zoom, and round trips to the erase,
 * paint, beauty, camera and gallery screens. openEdit writes a 300x450 red PNG and saves its path
 * under TEMPIMAGEPATH. Unless told not to, it also puts a resized copy in the static
 * EditActivity.mMainBitmap before setup. Every helper reads the lateinit field a, so openEdit must
 * run first. pick finds a tab's EditFragment by its EXTRA_TAB_POSITION argument, and touch builds
 * multi-pointer events for drags and pinches.
 */
package com.telrania.jeweller

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.telrania.jeweller.customViews.CircularSeekBar
import com.telrania.jeweller.customViews.NewStickerView
import com.telrania.jeweller.utils.MyUtils
import com.telrania.jeweller.utils.ResizeImage
import com.telrania.jeweller.view.BeautyActivity
import com.telrania.jeweller.view.Edit2Activity
import com.telrania.jeweller.view.EditActivity
import com.telrania.jeweller.view.EraseCropActivity
import com.telrania.jeweller.view.StickerPaintActivity
import com.telrania.jeweller.view.fragments.EditFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The second finger down. */
private const val SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    // Set only by openEdit; the helpers fail if it has not run.
    private lateinit var a: EditActivity

    @Before
    fun setUp() = TestSupport.device()

    // Writes a solid-colour PNG of the given size to filesDir and returns its absolute path; the
    // same name overwrites the earlier file.
    private fun png(name: String, w: Int, h: Int, color: Int): String {
        val file = File(app.filesDir, name)
        file.outputStream().use {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file.absolutePath
    }

    /** As PreviewActivity opens the screen on P and later: the photo's path saved, the bitmap handed on. */
    private fun openEdit(handOn: Boolean = true): EditActivity {
        // TEMPIMAGEPATH is where the screen reloads the photo from when mMainBitmap is null, as
        // the handOn = false test relies on.
        MyUtils.saveData(app, "TEMPIMAGEPATH", png("photo.png", 300, 450, Color.RED))
        // The photo is resized to the screen width. With handOn false, mMainBitmap is set to null.
        EditActivity.mMainBitmap = if (handOn) ResizeImage(app).getResizedBitmap(
            BitmapFactory.decodeFile(MyUtils.loadData(app, "TEMPIMAGEPATH")), app.resources.displayMetrics.widthPixels) else null
        a = Robolectric.buildActivity(EditActivity::class.java, Intent(app, EditActivity::class.java)).setup().get()
        return a
    }

    // These getters look views up again on each use, so they always see the current sticker list
    // and suit.
    private fun <T : View> v(id: Int): T = a.findViewById(id)
    private fun click(id: Int) = v<View>(id).performClick()
    private fun tab(i: Int) = v<TabLayout>(R.id.tablayout).getTabAt(i)!!.view.performClick()
    private fun suit() = v<FrameLayout>(R.id.fl_suits).background
    private val key get() = a.getString(R.string.text_image_path)
    private val stickers get() = v<FrameLayout>(R.id.fl_stickers)
    private val photo get() = (v<ImageView>(R.id.iv_main).drawable as BitmapDrawable).bitmap
    private fun sticker(i: Int) = stickers.getChildAt(i) as ImageView
    // Every child of fl_stickers must carry a String tag, or the cast throws.
    private fun tags() = (0 until stickers.childCount).map { stickers.getChildAt(it).tag as String }

    /** Taps tab [tab] in the strip, then item [item] of its page. */
    private fun pick(tab: Int, item: Int) {
        tab(tab)
        var list: RecyclerView? = null
        TestSupport.idleUntil("items of tab $tab") {
            // The fragment is chosen by its tab argument, not by its place in the fragment list.
            list = a.supportFragmentManager.fragments.filterIsInstance<EditFragment>()
                .firstOrNull { it.requireArguments().getInt(EditFragment.EXTRA_TAB_POSITION) == tab }
                ?.view?.findViewById(R.id.rv_categories)
            // The wait ends once the row's view holder is bound, so the click below has a view to
            // hit.
            list?.findViewHolderForAdapterPosition(item) != null
        }
        list!!.findViewHolderForAdapterPosition(item)!!.itemView.findViewById<View>(R.id.iv_rv_item).performClick()
    }

    private fun clickFirst(list: RecyclerView, what: String) {
        TestSupport.idleUntil(what) { list.findViewHolderForAdapterPosition(0) != null }
        // Used for both the server-suit list and the background list, whose rows share
        // iv_rv_bg_sub_category.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_rv_bg_sub_category).performClick()
    }

    // Collects the text of every TextView in the tree; popup waits until one of them equals the
    // text.
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    private fun popup(text: String) =
        TestSupport.idleUntil("popup $text") { text in texts(a.window.decorView) }

    private fun started(cls: Class<*>? = null): Intent {
        TestSupport.idleUntil("a started screen") { shadowOf(a).peekNextStartedActivity() != null }
        // Takes the started intent off the queue, so each call sees the next one; the class is
        // checked only when given.
        return shadowOf(a).nextStartedActivity.also { if (cls != null) assertEquals(cls.name, it.component!!.className) }
    }

    // xy holds x,y pairs, one per pointer, with ids 0 to n-1. SECOND_DOWN with four numbers gives
    // two pointers, the second going down.
    private fun touch(view: View, action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun editsThePhotoWithStickersSuitAndBackgroundThenOpensEdit2() {
        openEdit()
        // The handed-on bitmap is shown as the same object.
        assertSame(EditActivity.mMainBitmap, photo)
        assertTrue(suit() is BitmapDrawable)
        // Tab 0 holds suits, tabs 1 to 10 the jewellery tags, and tab 11 opens the beauty screen.
        assertEquals(12, v<TabLayout>(R.id.tablayout).tabCount)

        pick(1, 1)
        assertEquals(listOf("Necklace"), tags())

        var before = suit()
        // Item 1 of the suits tab replaces the suit drawable.
        pick(0, 1)
        assertNotSame(before, suit())
        before = suit()
        pick(0, 0) // the first suit tile: suits from the server
        clickFirst(v(R.id.rv_server_suits), "suits of refCode 1601")
        TestSupport.idleUntil("the server's suit") { suit() !== before }

        clickFirst(v(R.id.rv_bg_sub_categories), "backgrounds of refCode 1195")
        TestSupport.idleUntil("the background") { v<FrameLayout>(R.id.fl_save).background != null }

        // Next saves fl_save at its width, starts Edit2Activity with the path and finishes this
        // screen.
        click(R.id.iv_next)
        val next = started(Edit2Activity::class.java)
        val saved = BitmapFactory.decodeFile(next.getStringExtra(key))
        assertEquals(v<View>(R.id.fl_save).width, saved.width)
        assertTrue(a.isFinishing)
    }

    @Test
    fun stickersOfATagReplaceEachOtherButEarringsEyebrowsAndLashesAddUp() {
        openEdit()
        // Twenty picks, two from each jewellery tab. A count of 1 means the second pick replaced
        // the first, and a count of 2 means both stayed.
        for (tab in 1..10) { pick(tab, 0); pick(tab, 1) }
        assertEquals(
            mapOf("Necklace" to 1, "hair" to 1, "EarRings" to 2, "NoseRing" to 1, "Tikka" to 1, "Lips" to 1,
                "Eyebrows" to 2, "Lashes" to 2, "Bindhi" to 1, "Crown" to 1),
            tags().groupingBy { it }.eachCount())
        // a small item is stretched to 300x300 and the newest one is selected on top
        assertEquals(300, sticker(stickers.childCount - 1).layoutParams.width)
        assertEquals("Crown", tags().last())
        assertEquals(View.VISIBLE, v<View>(R.id.ll_sticker_menu).visibility)
    }

    @Test
    fun selectedStickerFollowsTheControlsAndUndoRedoRestoreIt() {
        openEdit()
        pick(1, 0)
        pick(3, 0)
        // The earring, picked last, sits on top at index 1.
        val ring = sticker(1)
        touch(ring, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(ring, MotionEvent.ACTION_MOVE, 60f, 30f)
        touch(ring, MotionEvent.ACTION_UP, 60f, 30f)
        // A one-finger drag from (10,10) to (60,30) moves the sticker by the same 50 and 20.
        assertEquals(50f, ring.translationX, 0.01f)
        assertEquals(20f, ring.translationY, 0.01f)
        touch(ring, MotionEvent.ACTION_DOWN, 10f, 10f)
        // The fingers go from 100 px apart horizontally to 200 px apart vertically, so the scale
        // doubles to 2 and the rotation becomes 90 degrees.
        touch(ring, SECOND_DOWN, 10f, 10f, 110f, 10f)
        touch(ring, MotionEvent.ACTION_MOVE, 10f, 10f, 10f, 210f)
        assertEquals(2f, ring.scaleX, 0.01f)
        assertEquals(90f, ring.rotation, 0.01f)

        // a touch selects: the necklace comes on top, then the bars act on it
        touch(sticker(0), MotionEvent.ACTION_DOWN, 5f, 5f)
        // The touched necklace was moved to the top, at index 1.
        val necklace = sticker(1)
        assertEquals("Necklace", necklace.tag)
        v<SeekBar>(R.id.cs_alpha).progress = 100
        val dial = v<CircularSeekBar>(R.id.cs_rotation)
        // A touch at the right edge of the dial, halfway down, gives a rotation of 90.
        touch(dial, MotionEvent.ACTION_DOWN, dial.width.toFloat(), dial.height / 2f)
        assertEquals(100, necklace.imageAlpha)
        assertEquals(90f, necklace.rotation, 0.01f)
        click(R.id.iv_sticker_flip_edit)
        TestSupport.idleUntil("the flip") { necklace.rotationY == 180f }

        click(R.id.iv_undo) // the ring left on top is the selected one
        v<SeekBar>(R.id.cs_alpha).progress = 50
        assertEquals(50, ring.imageAlpha)
        // The second undo removes the ring too, leaving no stickers.
        click(R.id.iv_undo)
        assertEquals(0, stickers.childCount)
        v<SeekBar>(R.id.cs_alpha).progress = 30 // acts on no removed sticker
        assertEquals(50, ring.imageAlpha)
        click(R.id.iv_undo)
        popup("No Extra Undo!")
        // Two redos bring both stickers back with their state: the necklace's alpha 100 and
        // rotation 90, and the ring's scale 2 and alpha 50. The ring now sits below.
        click(R.id.iv_redo)
        click(R.id.iv_redo)
        assertEquals(listOf("EarRings", "Necklace"), tags())
        assertEquals(100, sticker(1).imageAlpha)
        assertEquals(90f, sticker(1).rotation, 0.01f)
        assertEquals(2f, sticker(0).scaleX, 0.01f)
        assertEquals(50, sticker(0).imageAlpha)
        click(R.id.iv_redo)
        popup("No Extra Redo!")

        // delete removes the selected sticker; delete-all with none left clears the suit
        click(R.id.iv_sticker_delete_edit)
        assertEquals(listOf("EarRings"), tags())
        click(R.id.iv_deleteall)
        assertEquals(0, stickers.childCount)
        // With no stickers left, delete-all clears the suit background instead.
        click(R.id.iv_deleteall)
        assertNull(suit())
    }

    @Test
    fun stickerViewDrawsTheBitmapAtItsSizeInItsMiddle() {
        // The view is built with no listener, outside any activity.
        val view = NewStickerView(app, null as NewStickerView.StickerActionListener?)
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        // A 200x100 bitmap gives a 300x200 view, 50 px larger on each side. The circles sit at the
        // bitmap's corners, (50,50) and (250,150).
        assertEquals(300 to 200, view.layoutParams.width to view.layoutParams.height)
        assertEquals(listOf(Point(50, 50), Point(250, 150)), listOf(view.CIRCLE_TOP_LEFT, view.CIRCLE_BOTTOM_RIGHT))
    }

    @Test
    fun zoomBarAndPinchScaleThePhotoAndEditModeMovesTheAlphaBarToIt() {
        openEdit()
        val iv = v<ImageView>(R.id.iv_main)
        val zoom = v<SeekBar>(R.id.zoom)
        // The asserted pairs fit scale = 0.6 + progress / 10: progress 10 gives 1.6, 0 gives 0.6
        // and 4 gives 1.0.
        zoom.progress = 10
        assertEquals(1.6f, iv.scaleX, 0.001f)
        zoom.progress = 0
        assertEquals(0.6f, iv.scaleY, 0.001f)
        zoom.progress = 4
        touch(iv, MotionEvent.ACTION_DOWN, 100f, 100f)
        // Widening the fingers from 100 to 150 px scales by 1.5, which the bar then shows as 9.
        touch(iv, SECOND_DOWN, 100f, 100f, 200f, 100f)
        touch(iv, MotionEvent.ACTION_MOVE, 100f, 100f, 250f, 100f)
        assertEquals(9, zoom.progress)
        assertEquals(1.5f, iv.scaleX, 0.001f)

        pick(5, 0)
        val alpha = v<SeekBar>(R.id.cs_alpha)
        alpha.progress = 80
        assertEquals(80, sticker(0).imageAlpha)
        click(R.id.iv_princess) // edit mode: the bar acts on the photo
        alpha.progress = 40
        assertEquals(40, iv.imageAlpha)
        assertEquals(80, sticker(0).imageAlpha)
        // A second tap leaves edit mode, and the bar acts on the sticker again.
        click(R.id.iv_princess)
        alpha.progress = 30
        assertEquals(30, sticker(0).imageAlpha)

        // merge bar: OK and cancel close the item pager
        pick(6, 0)
        // OK on the merge bar hides the item pager. Tab 2 shows the bar again, and cancel hides
        // it.
        click(R.id.iv_merge_ok)
        assertEquals(View.GONE, v<View>(R.id.viewPager).visibility)
        tab(2)
        assertEquals(View.VISIBLE, v<View>(R.id.rl_merge_bar).visibility)
        click(R.id.iv_merge_cancel)
        assertEquals(View.GONE, v<View>(R.id.rl_merge_bar).visibility)
    }

    @Test
    fun editorsAreStartedWithTheImageAndTheirResultsComeBack() {
        openEdit()
        // Sends RESULT_OK for the given intent, with the result path under the text_image_path
        // key.
        fun back(intent: Intent, path: String) = shadowOf(a).receiveResult(
            intent, Activity.RESULT_OK, Intent().putExtra(key, path))

        assertEquals(View.VISIBLE, v<View>(R.id.iv_image_erase).visibility) // edit mode is on at first
        click(R.id.iv_image_erase)
        var out = started(EraseCropActivity::class.java)
        // The erase screen gets the photo saved at its current width, and the 20x30 result
        // replaces the photo.
        assertEquals(photo.width, BitmapFactory.decodeFile(out.getStringExtra(key)).width)
        back(out, png("erased.png", 20, 30, Color.BLUE))
        assertEquals(20, photo.width)

        pick(4, 0)
        click(R.id.iv_sticker_erase_edit)
        out = started(EraseCropActivity::class.java)
        back(out, png("sticker.png", 40, 50, Color.GREEN))
        assertEquals(40, (sticker(0).drawable as BitmapDrawable).bitmap.width)

        click(R.id.iv_sticker_paint_edit)
        out = started(StickerPaintActivity::class.java)
        // The paint screen gets the sticker's bitmap width, 40, as text_paint_width.
        assertEquals(40, out.getIntExtra(a.getString(R.string.text_paint_width), 0))
        back(out, png("painted.png", 60, 70, Color.GREEN))
        assertEquals(60, (sticker(0).drawable as BitmapDrawable).bitmap.width)

        tab(11)
        out = started(BeautyActivity::class.java)
        // The beauty screen gets the photo, 20 px wide after the erase, under BEAUTYPATH. Its
        // result replaces the photo, and the strip goes back to tab 0.
        assertEquals(20, BitmapFactory.decodeFile(out.getStringExtra("BEAUTYPATH")).width)
        back(out, png("beauty.png", 80, 90, Color.YELLOW))
        assertEquals(80, photo.width)
        assertEquals(0, v<TabLayout>(R.id.tablayout).selectedTabPosition)
    }

    @Test
    fun photoChangesFromCameraOrGalleryAndBackAsksBeforeLeaving() {
        openEdit(handOn = false) // a fresh process: the photo comes back from TEMPIMAGEPATH
        // The photo reloaded from TEMPIMAGEPATH is resized to the screen width.
        assertEquals(app.resources.displayMetrics.widthPixels, photo.width)

        // The camera permission is granted and a handler for the capture intent is registered, so
        // the camera choice starts ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "Cam" } })
        click(R.id.iv_gallery)
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_fab_camera).performClick()
        val capture = started()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The test writes a 100x50 image where the camera would write; after resizing to the
        // screen width, its height is half that width.
        File(MyUtils.loadData(app, "TEMPIMAGEPATH")!!).outputStream().use {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(app.resources.displayMetrics.widthPixels / 2, photo.height)

        click(R.id.iv_gallery)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_fab_gallery).performClick()
        val pickIntent = started()
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.action)
        // The gallery result is a file Uri to a 200x200 image, so the loaded photo is square.
        shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(File(png("picked.png", 200, 200, Color.CYAN)))))
        TestSupport.idleUntil("the picked photo") { photo.height == photo.width }

        pick(0, 0) // with the server suits open, back only closes them
        TestSupport.idleUntil("server suits") { v<View>(R.id.ll_server_suits).visibility == View.VISIBLE }
        // The latest dialog is kept, to show that the first back press opens no new one.
        dialog = ShadowDialog.getLatestDialog()
        a.onBackPressed()
        assertEquals(View.GONE, v<View>(R.id.ll_server_suits).visibility)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        // The second back press shows an AlertDialog, and its positive button finishes the screen.
        a.onBackPressed()
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idleUntil("Yes finishes") { a.isFinishing }
    }
}
