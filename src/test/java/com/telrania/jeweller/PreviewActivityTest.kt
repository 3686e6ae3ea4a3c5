/*
 * Tests the preview screen reached from home's Start: the gallery and camera paths that end in
 * EditActivity, and files it must reject. preview builds MainActivity, clicks Start and builds
 * PreviewActivity from the intent that click queued. pick answers the gallery picker with a file
 * Uri by feeding an ACTION_GET_CONTENT result back through the shadow. texts collects all
 * on-screen text after idling. The photo is read from the static EditActivity.mMainBitmap, which
 * setUp nulls so a value from an earlier test cannot pass a check.
 */
package com.telrania.jeweller

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.telrania.jeweller.utils.MyUtils
import com.telrania.jeweller.view.EditActivity
import com.telrania.jeweller.view.MainActivity
import com.telrania.jeweller.view.PreviewActivity
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowBitmapFactory
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    /**
     * This is a getter, so each use returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.device()
        // The field is static and outlives a test, so it is cleared before each one.
        EditActivity.mMainBitmap = null
        // As on a device: a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
    }

    /** Home's Start opens the preview, as a user gets there. */
    private fun preview(): PreviewActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_start).performClick()
        // Builds the preview from the exact intent Start queued, which covers the extras and flags
        // home sets.
        return Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun png(name: String, width: Int, height: Int): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        // Every pixel gets one colour, so any pixel sampled after scaling must still carry it.
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, 0xFFCC3300.toInt())
        return File(app.filesDir, name).also { ImageIO.write(image, "png", it) }
    }

    /** Taps Gallery and answers the system picker with [uri]. */
    private fun pick(preview: PreviewActivity, uri: Uri) {
        preview.findViewById<View>(R.id.fab_gallery).performClick()
        val request = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // Clears the picker request, so the next nextStartedActivity read finds only what the
        // result triggers.
        shadowOf(preview).clearNextStartedActivities()
        // receiveResult delivers the answer to the screen as if the picker had returned it.
        shadowOf(preview).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(activity: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView) found += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    @Test
    fun galleryPhotoOpensEditActivity() {
        val preview = preview()
        // Opening the preview already asks for READ_MEDIA_IMAGES.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES),
            shadowOf(preview).lastRequestedPermission.requestedPermissions.toList())

        // Without the permission the tap asks again; the grant opens the picker.
        preview.findViewById<View>(R.id.fab_gallery).performClick()
        val ask = shadowOf(preview).lastRequestedPermission
        // The request code 3 is reused below, so the callback is matched to the gallery request.
        assertEquals(3, ask.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The grant result 0 is PackageManager.PERMISSION_GRANTED, and it makes the screen open
        // the picker.
        preview.onRequestPermissionsResult(3, ask.requestedPermissions, intArrayOf(0))
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(preview).nextStartedActivityForResult.intent.action)

        pick(preview, Uri.fromFile(png("photo.png", 300, 600)))
        val edit = shadowOf(preview).nextStartedActivity
        assertEquals(EditActivity::class.java.name, edit.component!!.className)
        assertTrue(preview.isFinishing)
        val width = preview.resources.displayMetrics.widthPixels
        val photo = EditActivity.mMainBitmap!!
        // The photo is scaled to the screen width and keeps its aspect ratio. For example, 300 x
        // 600 on a 1080-px display becomes 1080 x 2160.
        assertEquals(width to 2 * width, photo.width to photo.height)
        assertEquals(0xFFCC3300.toInt(), photo.getPixel(width / 2, width))

        val shown = Robolectric.buildActivity(EditActivity::class.java, edit).setup().get()
        // assertSame checks that EditActivity shows the very Bitmap object from the static field.
        assertSame(photo, (shown.findViewById<ImageView>(R.id.iv_main).drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun gifAndUndecodableFilesAreUnsupported() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val preview = preview()
        // Its bytes are a valid PNG, so only the .gif name sets it apart from an accepted file.
        val gif = png("anim.gif", 40, 40)
        // Plain text that fails to decode, because setUp disallowed invalid image data.
        val broken = File(app.filesDir, "broken.png").apply { writeText("not an image") }
        for (file in listOf(gif, broken)) {
            pick(preview, Uri.fromFile(file))
            assertTrue(file.name, texts(preview).contains("Unsupported image"))
            // A rejected file starts no screen.
            assertNull(shadowOf(preview).nextStartedActivity)
        }
    }

    @Test
    fun cameraPhotoOpensEditActivity() {
        val preview = preview()
        preview.findViewById<View>(R.id.fab_camera).performClick()
        // Without the grant, the first tap only asks for CAMERA.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(preview).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } }
        // Registers a camera app so the capture intent resolves and the screen starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        preview.findViewById<View>(R.id.fab_camera).performClick()
        val capture = shadowOf(preview).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The output Uri goes through the app's provider authority, so the camera can write into
        // app storage.
        assertEquals("com.telrania.jeweller.provider", output.authority)

        // The camera writes its photo where the Uri points.
        val file = File(MyUtils.loadData(preview, "TEMPIMAGEPATH")!!)
        // The Uri's last segment names the file whose path the preview stored under TEMPIMAGEPATH.
        assertEquals(file.name, output.lastPathSegment)
        // Plays the camera's part by writing a 400 x 200 PNG where the Uri points.
        png("shot.png", 400, 200).copyTo(file, overwrite = true)
        // The result intent is null, so the screen must read the photo from the stored path and
        // not from returned data.
        shadowOf(preview).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(ComponentName(preview, EditActivity::class.java), shadowOf(preview).nextStartedActivity.component)
        val width = preview.resources.displayMetrics.widthPixels
        // A 400 x 200 photo scaled to the screen width becomes width x width/2.
        assertEquals(width to width / 2, EditActivity.mMainBitmap!!.width to EditActivity.mMainBitmap!!.height)
    }
}
