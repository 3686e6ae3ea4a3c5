/*
 * Drives the beauty-editing screen by running a high-pass filter task on a bitmap in one of two
 * modes, plus a save task for the finished image. A progress dialog is shown while each task runs,
 * and results or failures go back through View. Only one filter task is tracked at a time, and
 * each new request cancels the previous one before starting. onDestroy should be called when the
 * screen goes away so that both tasks are cancelled and the dialog is closed.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap

import com.telrania.jeweller.backgroundTasks.HighPassFilterTask
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask

class BeautyPresenter(private val view: View) {

    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mHighPassFilterTask: HighPassFilterTask? = null

    interface View {
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun changeBeautyViewBitmap(bitmap: Bitmap)
        fun showPopUp(message: String)
        fun finishActivity(path: String)
    }

    fun onDestroy() {
        // A null task makes the elvis yield false, so the check passes but the safe call does
        // nothing; only an existing task that is not yet cancelled gets cancel(true).
        if (!(mSaveBitmapTask?.isCancelled ?: false)) {
            mSaveBitmapTask?.cancel(true)
        }
        if (!(mHighPassFilterTask?.isCancelled ?: false)) {
            mHighPassFilterTask?.cancel(true)
        }
        view.dismissProgressDialog()
    }

    /**
     * Saves under the name "main". The dialog is dismissed in both outcomes: a path finishes the
     * screen with it, and null shows a popup.
     */
    fun onDoneClick(bitmap: Bitmap, context: Context) {
        view.showProgressDialog("processing")

        mSaveBitmapTask = SaveBitmapTask(context,
                "main",
                object : SaveBitmapTask.Callback {
                    override fun onSavingFinished(path: String?) {
                        if (path != null) {
                            view.finishActivity(path)
                        } else {
                            view.showPopUp("Failed to save image...")
                        }

                        view.dismissProgressDialog()

                    }
                })

        mSaveBitmapTask?.execute(bitmap)
    }

    fun processBlemishBitmap(strength: Float, bitmap: Bitmap) {
        view.showProgressDialog("processing")

        if (!(mHighPassFilterTask?.isCancelled ?: false)) {
            mHighPassFilterTask?.cancel(true)
        }

        // The first constructor argument is false here and true in processWhiteningBitmap; it is
        // the only difference between the two methods.
        mHighPassFilterTask = HighPassFilterTask(false,
                strength,
                object : HighPassFilterTask.Callback {
                    override fun onProcessingFailed() {
                        view.dismissProgressDialog()
                        view.showPopUp("unable to process image")
                    }

                    override fun onProcessingFinished(bitmap: Bitmap) {
                        view.dismissProgressDialog()
                        view.changeBeautyViewBitmap(bitmap)
                    }
                })

        mHighPassFilterTask?.execute(bitmap)
    }

    fun processWhiteningBitmap(strength: Float, bitmap: Bitmap) {
        view.showProgressDialog("processing")

        if (!(mHighPassFilterTask?.isCancelled ?: false)) {
            mHighPassFilterTask?.cancel(true)
        }

        mHighPassFilterTask = HighPassFilterTask(true,
                strength,
                object : HighPassFilterTask.Callback {
                    override fun onProcessingFailed() {
                        view.dismissProgressDialog()
                        view.showPopUp("unable to process image")
                    }

                    override fun onProcessingFinished(bitmap: Bitmap) {
                        view.dismissProgressDialog()
                        view.changeBeautyViewBitmap(bitmap)
                    }
                })

        mHighPassFilterTask?.execute(bitmap)
    }

}
