package com.telrania.jeweller.backgroundTasks

import android.graphics.Bitmap
import android.os.AsyncTask

import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * Makes a new bitmap from the first one passed to execute: skin smoothing (blemish) or whitening,
 * at strength 0..100 (the seek bar's progress; 0 leaves the image as it is). The input is not
 * changed. A failure is reported through onProcessingFailed.
 */
class HighPassFilterTask(
    private val isWhitening: Boolean,
    strength: Float,
    private val mCallback: Callback
) : AsyncTask<Bitmap, Void, Bitmap>() {

    private val mStrength: Float = strength.coerceIn(0f, 100f) / 100f

    interface Callback {
        fun onProcessingFinished(bitmap: Bitmap)
        fun onProcessingFailed()
    }

    override fun doInBackground(vararg params: Bitmap): Bitmap? {
        return try {
            val source = params[0]
            val width = source.width
            val height = source.height
            val pixels = IntArray(width * height)
            source.getPixels(pixels, 0, width, 0, 0, width, height)
            if (isWhitening) whiten(pixels) else smooth(pixels, width, height)
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            result.setPixels(pixels, 0, width, 0, 0, width, height)
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        if (result != null) mCallback.onProcessingFinished(result) else mCallback.onProcessingFailed()
    }

    /**
     * Brightens along a log curve, which lifts the mid-tones most and keeps black and white, mixed
     * in by strength. Alpha is kept.
     */
    private fun whiten(pixels: IntArray) {
        val curve = IntArray(256) { v ->
            val whitened = 255 * ln(1 + v / 255.0 * (WHITENING_LEVEL - 1)) / ln(WHITENING_LEVEL)
            (v + (whitened - v) * mStrength).roundToInt().coerceIn(0, 255)
        }
        for (i in pixels.indices) {
            val c = pixels[i]
            pixels[i] = (c and ALPHA_MASK) or (curve[c shr 16 and 0xff] shl 16) or
                    (curve[c shr 8 and 0xff] shl 8) or curve[c and 0xff]
        }
    }

    /**
     * Blurs the image and pulls each channel towards the blur by strength. The pull fades out where
     * the high-pass detail (pixel minus blur) is large, so small blemishes and skin texture are
     * smoothed while strong edges (eyes, lips, outlines) stay sharp.
     */
    private fun smooth(pixels: IntArray, width: Int, height: Int) {
        val radius = maxOf(1, minOf(width, height) / 100)
        val blurred = IntArray(pixels.size)
        val rows = IntArray(pixels.size)
        for (y in 0 until height) blurLine(pixels, rows, y * width, 1, width, radius)
        for (x in 0 until width) blurLine(rows, blurred, x, width, height, radius)
        for (i in pixels.indices) {
            val c = pixels[i]
            val b = blurred[i]
            pixels[i] = (c and ALPHA_MASK) or (mix(c shr 16 and 0xff, b shr 16 and 0xff) shl 16) or
                    (mix(c shr 8 and 0xff, b shr 8 and 0xff) shl 8) or mix(c and 0xff, b and 0xff)
        }
    }

    private fun mix(value: Int, blurred: Int): Int {
        val detail = abs(value - blurred)
        if (detail >= EDGE_LEVEL) return value
        return (value + (blurred - value) * mStrength * (EDGE_LEVEL - detail) / EDGE_LEVEL).roundToInt()
    }

    /**
     * Box blur of one row or column (length pixels from start, step apart) by a running sum over
     * 2 × radius + 1 pixels, the edge pixels repeated beyond the ends. Alpha is kept.
     */
    private fun blurLine(src: IntArray, dst: IntArray, start: Int, step: Int, length: Int, radius: Int) {
        val size = 2 * radius + 1
        var red = 0
        var green = 0
        var blue = 0
        for (k in -radius..radius) {
            val c = src[start + k.coerceIn(0, length - 1) * step]
            red += c shr 16 and 0xff
            green += c shr 8 and 0xff
            blue += c and 0xff
        }
        for (i in 0 until length) {
            val index = start + i * step
            dst[index] = (src[index] and ALPHA_MASK) or (red / size shl 16) or (green / size shl 8) or (blue / size)
            val leaving = src[start + maxOf(i - radius, 0) * step]
            val entering = src[start + minOf(i + radius + 1, length - 1) * step]
            red += (entering shr 16 and 0xff) - (leaving shr 16 and 0xff)
            green += (entering shr 8 and 0xff) - (leaving shr 8 and 0xff)
            blue += (entering and 0xff) - (leaving and 0xff)
        }
    }

    companion object {
        private const val ALPHA_MASK = -0x1000000
        private const val WHITENING_LEVEL = 4.0
        private const val EDGE_LEVEL = 48
    }
}
