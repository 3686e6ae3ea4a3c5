package com.telrania.jeweller.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.telrania.jeweller.R

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Keeps PNGs under the app's private directory named after app_name, one file per name.
 */
class SaveUtils(context: Context) {

    private val mDirectory: File = context.getDir(context.getString(R.string.app_name), Context.MODE_PRIVATE)

    /**
     * Writes the bitmap to <name>.png, replacing any earlier file of that name. Returns the file's
     * path, or null when it could not be written.
     */
    fun saveImageToInternalStorage(bitmap: Bitmap, name: String): String? {
        val file = File(mDirectory, "$name.png")
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Throws when <name>.png is missing or does not decode.
     */
    fun loadBitmapFromInternalStorage(name: String): Bitmap {
        return FileInputStream(File(mDirectory, "$name.png")).use { BitmapFactory.decodeStream(it) }
    }
}
