/*
 * Saves the painted bitmap under "main" on Done and opens the edit screen with the saved path, or
 * shows a popup if no path comes back. The progress dialog spans the save. onDestroy cancels a
 * save that is still pending and dismisses the dialog.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class PaintPresenter(private val view: View) {
    private var mSaveBitmapTask: SaveBitmapTask? = null

    fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        view.dismissProgressDialog()
    }

    /**
     * Assigning mSaveBitmapTask before execute lets onDestroy cancel this save while it runs.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing..")
        mSaveBitmapTask =
            SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    view.dismissProgressDialog()
                    if (path != null) {
                        view.openEditActivity(path)
                    } else {
                        view.showPopUp("failed to process image")
                    }
                }
            })
        mSaveBitmapTask!!.execute(bitmap)
    }

    interface View {
        fun showProgressDialog(msg: String)
        fun dismissProgressDialog()
        fun openEditActivity(path: String)
        fun showPopUp(msg: String)
    }
}
