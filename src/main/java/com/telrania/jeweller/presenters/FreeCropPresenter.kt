/*
 * Saves the cropped bitmap under "main" and opens the erase/crop screen with the saved path. The
 * save task is kept so onDestroy can cancel it if it has not been cancelled already. onDestroy
 * also dismisses the progress dialog.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class FreeCropPresenter(private val view: View) {
    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        view.dismissProgressDialog()
    }

    fun onCropClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask =
            SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
                // The dialog is closed on both outcomes, but with a null path nothing else
                // happens.
                override fun onSavingFinished(path: String?) {
                    view.dismissProgressDialog()
                    if (path != null)
                        view.openEraseCropActivity(path)
                }
            })
        mSaveBitmapTask!!.execute(bitmap)
    }

    interface View {
        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun openEraseCropActivity(path: String)

        fun showPopUp(message: String)
    }
}
