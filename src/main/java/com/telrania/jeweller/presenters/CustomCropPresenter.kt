/*
 * Saves the cropped bitmap under the name "main" and opens the final screen with the saved path,
 * keeping the progress dialog up while saving. onDestroy cancels a save that is still unfinished.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap

import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class CustomCropPresenter(private val view: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null

    interface View {
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun openFinalActivity(path: String)
    }

    fun onDestroy() {
        if (!(mSaveBitmapTask?.isCancelled ?: false)) {
            mSaveBitmapTask?.cancel(true)
        }
        view.dismissProgressDialog()
    }

    fun onDoneClick(context: Context, bitmap: Bitmap) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask = SaveBitmapTask(context,
                "main",
                object : SaveBitmapTask.Callback {
                    override fun onSavingFinished(path: String?) {
                        view.dismissProgressDialog()
                        // A null path only closes the dialog and shows no message, so the user
                        // stays on the crop screen.
                        if (path != null) {
                            view.openFinalActivity(path)
                        }
                    }
                })
        mSaveBitmapTask?.execute(bitmap)
    }
}
