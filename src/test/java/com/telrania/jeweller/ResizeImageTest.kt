/*
 * Checks that ResizeImage brings photos read from a path, and bitmaps passed in, to a given width
 * while keeping their width-to-height ratio, turning a photo upright first when its EXIF
 * orientation asks. A null path, a missing file, a file that is not an image and a null bitmap
 * each give null.
 */
package com.telrania.jeweller

import android.graphics.Bitmap
import android.media.ExifInterface
import com.telrania.jeweller.utils.ResizeImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ResizeImageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes a plain black JPEG of the given size into the app's files directory and, when an
     * orientation is given, stamps it into the EXIF data; gives the file's path.
     */
    private fun jpeg(name: String, width: Int, height: Int, orientation: Int? = null): String {
        val file = File(app.filesDir, name)
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file)
        if (orientation != null) ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return file.path
    }

    private fun size(bitmap: Bitmap?) = bitmap!!.width to bitmap.height

    /** Every photo comes out at the asked width with its own shape, upright by its EXIF tag. */
    @Test
    fun photosComeOutAtTheScreenWidth() {
        // Makes Robolectric's decoder give null for bytes that are not an image, which the
        // text.jpg case below relies on.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val resize = ResizeImage(app)
        assertEquals(540 to 1080, size(resize.getBitmap(jpeg("portrait.jpg", 300, 600), 540)))
        assertEquals(540 to 270, size(resize.getBitmap(jpeg("landscape.jpg", 600, 300), 540)))
        // 600 by 300 turned a quarter becomes 300 by 600; scaled to width 540 that is 540 by 1080.
        assertEquals(540 to 1080, size(resize.getBitmap(jpeg("turned.jpg", 600, 300, ExifInterface.ORIENTATION_ROTATE_90), 540)))
        assertEquals(540 to 270, size(resize.getBitmap(jpeg("big.jpg", 4000, 2000), 540)))

        assertEquals(540 to 270, size(resize.getResizedBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 540)))
        // Smaller bitmaps are enlarged too: 100 by 200 times 5.4 is 540 by 1080.
        assertEquals(540 to 1080, size(resize.getResizedBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 540)))

        assertNull(resize.getBitmap(null, 540))
        assertNull(resize.getBitmap(File(app.filesDir, "none.jpg").path, 540))
        assertNull(resize.getBitmap(File(app.filesDir, "text.jpg").apply { writeText("no image") }.path, 540))
        assertNull(resize.getResizedBitmap(null, 540))
    }
}
