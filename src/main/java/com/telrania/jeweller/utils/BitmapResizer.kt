/*
 * Decodes images from a file path or app resource at a reduced sample size, turns file images
 * upright from their EXIF orientation, and scales any bitmap to fit a target box. Each public
 * resizeBitmap stores the target size in fields first, because the private decode and resize steps
 * read those fields rather than parameters. After resize runs, the offset fields hold half the gap
 * between the target box and the first scaled size, so a caller can read them to center the image;
 * the fields are shared, so they reflect only the most recent call.
 */
package com.telrania.jeweller.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface

import java.io.IOException

class BitmapResizer {

    /**
     * Target box read by resize and by the path decode's sample-size step; every resizeBitmap
     * overload overwrites it.
     */
    private var mTargetWidth: Int=0
    private var mTargetHeight: Int=0
    /**
     * Half the width gap after the first scaling; negative when the scaled image overflowed the
     * target width.
     */
    private var mXOffset: Float=0F
    private var mYOffset: Float=0F

     fun getXOffset(): Float {
        return mXOffset
    }

    fun setXOffset(xOffset: Float) {
        this.mXOffset = xOffset
    }

    fun getYOffset(): Float {
        return mYOffset
    }

    fun setYOffset(yOffset: Float) {
        this.mYOffset = yOffset
    }

    fun getTargetWidth(): Int {
        return mTargetWidth
    }

    fun setTargetWidth(targetWidth: Int) {
        this.mTargetWidth = targetWidth
    }

    fun getTargetHeight(): Int {
        return mTargetHeight
    }

    fun setTargetHeight(targetHeight: Int) {
        this.mTargetHeight = targetHeight
    }

    fun resizeBitmap(path: String, targetWidth: Int, targetHeight: Int): Bitmap? {
        this.mTargetWidth = targetWidth
        this.mTargetHeight = targetHeight
        return decodeSampledBitmapFromPath(path)
    }

    fun resizeBitmap(res: Resources, resId: Int, targetWidth: Int, targetHeight: Int): Bitmap {
        this.mTargetWidth = targetWidth
        this.mTargetHeight = targetHeight
        return resize(decodeSampledBitmapFromResource(res, resId, targetWidth, targetHeight))
    }

    fun resizeBitmap(bitmap: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap{
        this.mTargetWidth = targetWidth
        this.mTargetHeight = targetHeight
        return resize(bitmap)
    }

    private fun decodeSampledBitmapFromPath(path: String): Bitmap? {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        // In this bounds-only pass, decodeFile fills outWidth and outHeight without allocating
        // pixels, so the sample size is known before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, mTargetWidth, mTargetHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return null

        val rotation = getRotation(path)

        // Only 90, 180 and 270 cause a rotation; any other orientation value leaves the decoded
        // bitmap as is.
        if (rotation > 0) {
            bitmap = getRotatedBitmap(rotation, bitmap)
        }

        return resize(bitmap)
    }

    private fun getRotatedBitmap(rotation: Int, imageBitmap: Bitmap): Bitmap {

        val matrix = Matrix()
        // Rotates about the centre, and createBitmap sizes the result to the rotated bounds, so
        // width and height swap for 90 and 270.
        matrix.postRotate(rotation.toFloat(), (imageBitmap.width / 2).toFloat(), (imageBitmap.height / 2).toFloat())

        return Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)
    }

    private fun getRotation(path: String): Int {

        var rotation: Int

        try {
            val orientation = ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

            rotation = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }

        } catch (e: IOException) {
            e.printStackTrace()
            // An unreadable EXIF block counts as no rotation instead of failing the decode.
            rotation = 0
        }

        return rotation
    }

    private fun resize(bitmap: Bitmap): Bitmap {
        try {
            var wd: Int
            var ht: Int

            val scale: Float
            // Landscape and square images are fitted to the target width, portrait ones to the
            // target height, keeping the aspect ratio.
            if (bitmap.width >= bitmap.height) {
                scale = mTargetWidth.toFloat() / bitmap.width.toFloat()
                wd = (bitmap.width * scale).toInt()
                ht = (bitmap.height * scale).toInt()
            } else {
                scale = mTargetHeight.toFloat() / bitmap.height
                wd = (bitmap.width * scale).toInt()
                ht = (bitmap.height * scale).toInt()
            }

            var scaledBitmap = Bitmap.createScaledBitmap(bitmap, wd, ht, false)

            mXOffset = (mTargetWidth - scaledBitmap.width).toFloat() / 2
            mYOffset = (mTargetHeight - scaledBitmap.height).toFloat() / 2

            // The image is returned if it fits both ways; otherwise it is shrunk again so the
            // overflowing side matches the target exactly.
            if (mXOffset >= 0 && mYOffset >= 0) {
                return scaledBitmap
            }

            // wd, ht now represents width and height of scaled bitmap
            wd = scaledBitmap.width
            ht = scaledBitmap.height

            val factor: Int = 2
            if (mXOffset < 0) { // This will shrink the bitmap to fit horizontally
                val delta: Float = -mXOffset
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (wd - factor * delta).toInt(),
                    (ht - factor * (ht / (wd / delta))).toInt(), false)

            } else { // This will shrink the bitmap to fit vertically
                // Example: target 100x50 and a 200x150 bitmap give scale 0.5 and 100x75, so
                // yOffset is -12.5; this branch yields width 100 - 2*(100/6) truncated to 66 and
                // height 75 - 25 = 50.
                val delta = -mYOffset
                scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, (wd - factor * (wd / (ht / delta))).toInt(),
                    (ht - 2 * delta).toInt(), false)
            }

            return scaledBitmap
        } catch (e: Exception) {
            // Any failure, such as createScaledBitmap rejecting a zero target size, returns the
            // input bitmap unchanged.
            return bitmap
        }
    }

    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        // outHeight and outWidth come from the bounds-only decode, which must run before this
        // call.
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Uses the same two-pass decode as the path version but takes sizes from its parameters, and
     * it applies no rotation.
     */
    private fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {

        // Raw height and width of image
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeResource(res, resId, options)
    }
}
