/*
 * Fetches an image from a URL with Picasso and passes the caller the decoded Bitmap on success, or
 * null on failure, through one callback.
 */
package com.telrania.jeweller.network.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ImageUtils {

    fun getImageUsingPicasso(url: String, context: Context, callback: (Bitmap?) -> Unit) {
        Picasso.get().load(url).into(object : Target {
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                callback(null)
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                callback(bitmap)
            }

            // Only logs before the load starts; the caller's callback is invoked only from the
            // loaded or failed branch.
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log.e("Preparing", "Loading")
            }
        })
    }
}
