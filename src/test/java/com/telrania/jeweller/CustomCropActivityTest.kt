/*
 * Opens CustomCropActivity with the intent Edit2Activity starts on Save, after a 120x80 PNG is
 * written to the cache and opened in Edit2. Forward must save a 1:1 crop as a PNG under
 * Pictures/<app_name>, have the media scanner record it and start FinalActivity. The ratio list,
 * rotations, flip and Back are checked against the crop overlay and the static CropBitmap.
 */
package com.telrania.jeweller

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.steelkiwi.cropiwa.AspectRatio
import com.steelkiwi.cropiwa.CropIwaView
import com.telrania.jeweller.view.CustomCropActivity
import com.telrania.jeweller.view.Edit2Activity
import com.telrania.jeweller.view.FinalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class CustomCropActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.device()

    /** Edit2's Save, as the app starts the crop screen: CropBitmap set, then the intent it sends. */
    private fun openFromEdit2(): CustomCropActivity {
        val photo = File(app.cacheDir, "photo.png")
        // Not square, so a 1:1 crop and a quarter turn both change the size.
        val bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
        FileOutputStream(photo).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val edit2 = Robolectric.buildActivity(Edit2Activity::class.java, Intent(app, Edit2Activity::class.java)
            .putExtra(app.getString(R.string.text_image_path), photo.absolutePath)).setup().get()
        // Idling lets Edit2 finish the work it posted while loading, before Save is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        edit2.findViewById<View>(R.id.ll_save).performClick()
        // The crop screen is built from this intent, so the extras Edit2 sends reach it unchanged.
        val intent = shadowOf(edit2).nextStartedActivity
        return Robolectric.buildActivity(CustomCropActivity::class.java, intent).setup().get()
    }

    /** Clicks the icon of the ratio row at [position], as the user does. */
    private fun clickRatio(activity: CustomCropActivity, position: Int): RecyclerView.ViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.ratio_recycler)
        // Scrolling first brings a far row such as 14 into the laid-out range.
        list.scrollToPosition(position)
        // The list is measured and laid out by hand at 320x200; without a layout pass no view
        // holder exists and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 320, 200)
        val row = list.findViewHolderForAdapterPosition(position)!!
        row.itemView.findViewById<View>(R.id.ratio_icon).performClick()
        return row
    }

    @Test
    fun forwardSavesTheCroppedImageAndOpensFinal() {
        val activity = openFromEdit2()
        // Read before cropping; CropBitmap is a static field, so this is the image the crop works
        // on.
        val source = CustomCropActivity.CropBitmap
        clickRatio(activity, 14) // "Profile picture", 1:1
        activity.findViewById<View>(R.id.iv_forward).performClick()
        // peek leaves the started intent in place for nextStartedActivity below.
        TestSupport.idleUntil("the final screen") { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FinalActivity::class.java.name, intent.component!!.className)
        val saved = File(intent.getStringExtra(app.getString(R.string.text_image_path))!!)
        // A watermarked PNG in Pictures/<app name>, the crop's 1:1 square of the image, in the gallery.
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            app.getString(R.string.app_name)), saved.parentFile)
        assertTrue(saved.name.endsWith(".png"))
        // A 1:1 crop of the whole image is a square of the shorter side, for example 80 for a
        // 120x80 image.
        val side = minOf(source.width, source.height)
        val image = BitmapFactory.decodeFile(saved.path)
        assertEquals(listOf(side, side), listOf(image.width, image.height))
        // The Robolectric media scanner shadow records the paths given to it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.path))
        assertTrue(activity.isFinishing)
        // The final screen opens with that image.
        assertFalse(Robolectric.buildActivity(FinalActivity::class.java, intent).setup().get().isFinishing)
    }

    @Test
    fun ratioListFlipRotateAndBack() {
        val activity = openFromEdit2()
        val list = activity.findViewById<RecyclerView>(R.id.ratio_recycler)
        // 25 rows, with Free at 0 and Original at 1.
        assertEquals(25, list.adapter!!.itemCount)
        val overlay = activity.findViewById<CropIwaView>(R.id.crop_view).configureOverlay()
        // Opens fixed to the image's own ratio, no row highlighted.
        assertFalse(overlay.isDynamicCrop)
        // assertSame checks identity with the IMG_SRC constant, not merely an equal ratio.
        assertSame(AspectRatio.IMG_SRC, overlay.aspectRatio)
        // Free: dynamic crop; Original: the image's ratio; a fixed row: its own ratio.
        val free = clickRatio(activity, 0)
        assertEquals("Free", free.itemView.findViewById<TextView>(R.id.ratio_text).text)
        assertTrue(overlay.isDynamicCrop)
        val original = clickRatio(activity, 1)
        assertEquals("Original", original.itemView.findViewById<TextView>(R.id.ratio_text).text)
        assertFalse(overlay.isDynamicCrop)
        assertSame(AspectRatio.IMG_SRC, overlay.aspectRatio)
        val wide = clickRatio(activity, 7)
        assertEquals("16:9", wide.itemView.findViewById<TextView>(R.id.ratio_text).text)
        assertSame(activity.mRatioArray[7], overlay.aspectRatio)
        // selectedPosition follows the clicked row.
        assertEquals(7, activity.selectedPosition)

        // Rotations turn the working image a quarter turn; flip keeps its size. Each leaves the overlay fixed.
        val w = CustomCropActivity.CropBitmap.width
        val h = CustomCropActivity.CropBitmap.height
        // Free is chosen first, so the check after rotating shows that rotation turns dynamic crop
        // back off.
        clickRatio(activity, 0)
        activity.findViewById<View>(R.id.ll_rotate_left).performClick()
        // Rotate left swaps width and height, for example 120x80 becomes 80x120.
        assertEquals(listOf(h, w), listOf(CustomCropActivity.CropBitmap.width, CustomCropActivity.CropBitmap.height))
        assertFalse(overlay.isDynamicCrop)
        activity.findViewById<View>(R.id.ll_rotate_right).performClick()
        activity.findViewById<View>(R.id.ll_flip).performClick()
        // Rotate right undoes the swap and flip keeps the size, so the image is w by h again.
        assertEquals(listOf(w, h), listOf(CustomCropActivity.CropBitmap.width, CustomCropActivity.CropBitmap.height))

        // Back asks first: No stays, Yes closes.
        assertEquals("Do you really want to exit?", TestSupport.backAsksBeforeLeaving(activity))
    }
}
