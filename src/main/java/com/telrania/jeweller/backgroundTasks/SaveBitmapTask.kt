package com.telrania.jeweller.backgroundTasks

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask

import com.telrania.jeweller.utils.SaveUtils

/**
 * Saves the first bitmap passed to execute as <fileName>.png in the app's private storage (see
 * SaveUtils), replacing an earlier save of that name, and hands the path, or null on failure, to
 * the callback.
 */
class SaveBitmapTask(context: Context, private val mFileName: String, private val mCallback: Callback) :
    AsyncTask<Bitmap, Void, String>() {

    /**
     * The application context, so a running task does not keep an activity alive.
     */
    private val mContext: Context = context.applicationContext

    interface Callback {
        fun onSavingFinished(path: String?)
    }

    override fun doInBackground(vararg params: Bitmap): String? {
        return SaveUtils(mContext).saveImageToInternalStorage(params[0], mFileName)
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        mCallback.onSavingFinished(result)
    }
}
