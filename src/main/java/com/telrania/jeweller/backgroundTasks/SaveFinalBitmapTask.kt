/*
 * Stamps a watermark onto a bitmap and saves it as a PNG under the public Pictures directory, off
 * the main thread. doInBackground runs the first bitmap through getBitmapWithWaterMark and then
 * saveImage, which writes the file and passes its path to insertImageIntoGallery. onPostExecute
 * then hands the path, or null on failure, to the callback. Every step reads the Context through
 * the weak reference, so the Context must still be reachable until the work ends.
 */
package com.telrania.jeweller.backgroundTasks

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import com.telrania.jeweller.R

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.sql.Timestamp
import java.util.Date

class SaveFinalBitmapTask() :
    AsyncTask<Bitmap, Void, String>() {
    /**
     * Held weakly so the task does not keep the Context alive; once the Context is collected,
     * get() returns null and the !! reads throw.
     */
    private var mWeakReference: WeakReference<Context>? = null
    private var mCallback: Callback? = null

    /**
     * This is the only constructor that sets the context; with the no-argument one the reference
     * stays null and every step fails on !!.
     */
    constructor(context: Context, callback: Callback?) : this() {
        mWeakReference = WeakReference(context)
        mCallback = callback
    }

    /**
     * Makes a new bitmap with the source's size and config and draws the source onto it. It then
     * draws the watermark resource, scaled to a third of the source width with its aspect ratio
     * kept, flush with the bottom-right corner.
     */
    private fun getBitmapWithWaterMark(bitmap: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val finalBitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val bitmapWaterMark =
            BitmapFactory.decodeResource(
                mWeakReference!!.get()!!.resources,
                R.drawable.image_water_mark
            )
        val ratio = bitmapWaterMark.width.toFloat() / bitmapWaterMark.height.toFloat()
        // Example: a 900x1200 source and a 200x100 watermark give a ratio of 2.0 and a 300x150
        // scaled mark, drawn at (600, 1050).
        val newBitmapWaterMark =
            Bitmap.createScaledBitmap(
                bitmapWaterMark,
                bitmap.width / 3,
                (bitmap.width / 3 / ratio).toInt(),
                false
            )
        val canvas =
            Canvas(finalBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.drawBitmap(
            newBitmapWaterMark,
            (bitmap.width - newBitmapWaterMark!!.width).toFloat(),
            (bitmap.height - newBitmapWaterMark.height).toFloat(),
            paint
        )
        return finalBitmap
    }

    private fun insertImageIntoGallery(path: String) {
        // From Q the media provider refuses a DATA path from the app and throws, so there the
        // media scanner adds the written file to the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(mWeakReference!!.get()!!.applicationContext, arrayOf(path), arrayOf("image/png"), null)
            return
        }
        // Before Q, a row is inserted whose DATA column points at the written file, with
        // DATE_TAKEN in epoch milliseconds.
        val now = System.currentTimeMillis()
        val values =
            ContentValues()
        values.put(
            MediaStore.Images.Media.DATE_TAKEN,
            now
        )
        values.put(
            MediaStore.Images.Media.MIME_TYPE,
            "image/png"
        )
        values.put(
            MediaStore.Images.Media.DATA,
            path
        )
        mWeakReference!!.get()!!.applicationContext.contentResolver
            .insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            )
    }

    /**
     * Returns the absolute path of the written file, or null if the app folder cannot be made, the
     * file already exists, or writing throws IOException.
     */
    private fun saveImage(bitmap: Bitmap): String? {
        var storeImagePath: String? = null
        val directory =
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
        val jewelleryDirectory = File(
            directory,
            mWeakReference!!.get()!!.resources.getString(R.string.app_name)
        )
        var success = true
        if (!jewelleryDirectory.exists()) {
            success = jewelleryDirectory.mkdir()
        }
        if (!success) return null
        val timeStamp = Timestamp(Date().time)
        // The name is the Timestamp's string form, with spaces, colons and fractional seconds. Two
        // saves in the same millisecond get the same name, and the second makes createNewFile
        // return false.
        val file = File(jewelleryDirectory.absolutePath + File.separator + timeStamp + ".png")
        try {
            if (file.createNewFile()) {
                val bytes =
                    ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                FileOutputStream(file).use { it.write(bytes.toByteArray()) }
                storeImagePath = file.absolutePath
                // The gallery learns of the file only after it has been fully written and closed.
                insertImageIntoGallery(file.absolutePath)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return storeImagePath
    }

    fun interface Callback {
        fun onSavingFinished(path: String?)
    }

    /**
     * Only the first bitmap is processed; calling execute with no bitmap throws here.
     */
    override fun doInBackground(vararg params: Bitmap): String? {
        return saveImage(getBitmapWithWaterMark(params[0]))
    }

    /**
     * Runs on the main thread, so the callback may update the UI directly.
     */
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (mCallback != null) mCallback!!.onSavingFinished(result)
    }

}
