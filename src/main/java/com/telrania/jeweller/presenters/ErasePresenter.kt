/*
 * Saves the erased bitmap under the name "main" when Done is pressed and opens the edit screen
 * with the resulting path. The progress dialog covers the save. onDestroy cancels a pending save
 * and dismisses the dialog.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class ErasePresenter(private val view: View) {
    private var mSaveBitmapTask:SaveBitmapTask?=null

    fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }

        view.dismissProgressDialog()
    }

    /**
     * Each press replaces the stored task, so onDestroy can cancel only the latest save. A null
     * path shows a popup instead of navigating.
     */
    fun onDoneClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback{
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
