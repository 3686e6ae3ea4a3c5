/*
 * Passes the preview bitmap straight to the edit screen on Next, without saving it first. The
 * class also holds a save helper that writes a bitmap under "main" behind a progress dialog.
 * onDestroy cancels a save that is still pending and always dismisses the dialog.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class PreviewPresenter(private val view: View) {
    private var mSaveBitmapTask:SaveBitmapTask?=null

    /**
     * A non-null path goes to the continuation, while a null path shows a popup. The dialog is
     * dismissed before either branch runs.
     */
    private fun saveImageToInternalStorage(
        bitmap: Bitmap,
        context: Context,
        call: (String) -> Unit
    ) {
        val fileName = "main"
        view.showProgressDialog("processing...")
        mSaveBitmapTask =
            SaveBitmapTask(context, fileName, object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    view.dismissProgressDialog()
                    if (path != null)
                        call(path)
                    else
                        view.showPopUp("failed to process image")
                }
            })
        mSaveBitmapTask!!.execute(bitmap)
    }

    fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        view.dismissProgressDialog()
    }

    /**
     * Passes the in-memory bitmap itself rather than a file path, and shows no progress dialog.
     */
    fun onNextClick(bitmap: Bitmap){
        view.openEditActivity(bitmap)
    }

    interface View {
        fun showProgressDialog(msg: String)
        fun dismissProgressDialog()
        fun openEditActivity(bitmap: Bitmap)
        fun showPopUp(msg: String)
    }
}
