package com.telrania.jeweller.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Scales images to a given width, keeping their aspect ratio, through BitmapResizer.
 */
class ResizeImage(context: Context) {

    /**
     * Decodes the file (sampled down and turned upright by its EXIF orientation) at the given
     * width. Null when the path is null or the file does not decode.
     */
    fun getBitmap(path: String?, width: Int): Bitmap? {
        if (path == null) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        return BitmapResizer().resizeBitmap(path, width, boxHeight(width, options.outWidth, options.outHeight))
    }

    /**
     * Null when the bitmap is null.
     */
    fun getResizedBitmap(bitmap: Bitmap?, width: Int): Bitmap? {
        if (bitmap == null) return null
        return BitmapResizer().resizeBitmap(bitmap, width, boxHeight(width, bitmap.width, bitmap.height))
    }

    /**
     * BitmapResizer fits a landscape image to the box's width and a portrait one to its height.
     * A box as tall as width × long side / short side makes both come out at the given width,
     * whichever way up the image ends after its EXIF rotation (rounded up, so that the width is
     * not rounded down below the given one).
     */
    private fun boxHeight(width: Int, imageWidth: Int, imageHeight: Int): Int {
        val short = minOf(imageWidth, imageHeight)
        return ((width.toLong() * maxOf(imageWidth, imageHeight) + short - 1) / short).toInt()
    }
}
