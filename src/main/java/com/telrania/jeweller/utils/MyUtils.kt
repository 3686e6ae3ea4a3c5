package com.telrania.jeweller.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

class MyUtils(context: Context) {

    /**
     * Draws the view, at its laid-out size, into a new bitmap. A view not yet laid out has no
     * size, and createBitmap then throws.
     */
    fun loadBitmapFromView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    companion object {

        /**
         * Values are kept in the app's own preferences file, so they outlive the activity and the
         * process.
         */
        fun saveData(context: Context, key: String, value: String) {
            context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply()
        }

        /**
         * Null when nothing was saved under the key.
         */
        fun loadData(context: Context, key: String): String? {
            return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
                .getString(key, null)
        }
    }
}
