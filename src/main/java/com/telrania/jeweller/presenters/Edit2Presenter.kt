/*
 * Backs the second editing screen: it loads sticker and overlay categories and their subcategories
 * through GetStickers. It also saves the current bitmap before opening the paint or erase screens
 * with the saved path. Saves go through SaveBitmapTask, whose callback dismisses the progress
 * dialog and then either continues with the path or shows a popup. Category lookups use fixed
 * reference codes, while subcategories use the code chosen by the caller.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap

import com.telrania.jeweller.backgroundTasks.SaveBitmapTask
import com.telrania.jeweller.backgroundTasks.SaveFinalBitmapTask
import com.telrania.jeweller.network.getdata.GetStickers
import com.telrania.jeweller.network.model.StickersModel

class Edit2Presenter(private val view: View) {
    private var mSaveBitmapTask: SaveBitmapTask? = null
    private var mSaveFinalBitmapTask: SaveFinalBitmapTask? = null

    /**
     * Reference codes handed to GetStickers to pick the overlays and stickers category lists.
     */
    companion object {
        private const val REFERENCE_CODE_OVERLAYS_CATEGORY = 270
        private const val REFERENCE_CODE_STICKERS_CATEGORY = 201
    }

    interface View {
        fun onSubCategoryLoaded(model: StickersModel)
        fun onStickersCategoryLoaded(model: StickersModel)
        fun onOverlaysCategoryLoaded(model: StickersModel)
        fun openPaintActivity(path: String, width: Int, height: Int)
        fun openEraseCropActivity(path: String)
        fun showProgressDialog(message: String)
        fun dismissProgressDialog()
        fun showPopUp(message: String)
        fun openCropActivity(bitmap: Bitmap)
    }


    /**
     * Saves as fileName. The callback runs only with a non-null path; otherwise a popup is
     * shown.
     */
    private fun saveImage(bitmap: Bitmap, context: Context, fileName: String, callback: (String) -> Unit) {
        view.showProgressDialog("processing..")
        mSaveBitmapTask = SaveBitmapTask(context,
                fileName,
                object : SaveBitmapTask.Callback {
                    override fun onSavingFinished(savedPath: String?) {
                        view.dismissProgressDialog()
                        if (savedPath != null) {
                            callback(savedPath)
                        } else {
                            view.showPopUp("failed to save image")
                        }
                    }
                })
        mSaveBitmapTask?.execute(bitmap)
    }

    /**
     * Writes the bitmap under the name "main", so every call reuses that name. Only the latest
     * task is kept in mSaveBitmapTask for onDestroy.
     */
    private fun saveImageToInternalStorage(bitmap: Bitmap, context: Context, callback: (String) -> Unit) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask = SaveBitmapTask(context,
                "main",
                object : SaveBitmapTask.Callback {
                    override fun onSavingFinished(path: String?) {
                        view.dismissProgressDialog()
                        if (path != null) {
                            callback(path)
                        } else {
                            view.showPopUp("failed to process image")
                        }
                    }
                })
        mSaveBitmapTask?.execute(bitmap)
    }

    fun onDestroy() {
        if (mSaveBitmapTask?.isCancelled == true) {
            mSaveBitmapTask?.cancel(true)
        }
        if (!(mSaveFinalBitmapTask?.isCancelled ?: false)) {
            mSaveBitmapTask?.cancel(true)
        }
        // The dialog is closed on every call, even if no task was started.
        view.dismissProgressDialog()
    }

    /**
     * Nothing is saved here; the bitmap is handed straight to the crop screen.
     */
    fun onSaveClick(bitmap: Bitmap) {
        view.openCropActivity(bitmap)
    }

    /**
     * No progress dialog is shown, errors are ignored and a null model is dropped, so the view
     * only hears back on success.
     */
    fun getOverlaysCategory() {
        GetStickers(REFERENCE_CODE_OVERLAYS_CATEGORY,
                object : GetStickers.Callback {
                    override fun onStickersLoaded(model: StickersModel?) {
                        if (model != null) {
                            view.onOverlaysCategoryLoaded(model)
                        }
                    }

                    override fun onError(message: String) {}
                })
    }

    fun getStickersCategory() {
        GetStickers(REFERENCE_CODE_STICKERS_CATEGORY,
                object : GetStickers.Callback {
                    override fun onStickersLoaded(model: StickersModel?) {
                        if (model != null) {
                            view.onStickersCategoryLoaded(model)
                        }
                    }

                    override fun onError(message: String) {}
                })
    }

    /**
     * Unlike the category loaders, this shows a dialog and treats a null model like an error, with
     * the same popup. The dialog is closed on both paths.
     */
    fun getSubCategory(refCode: Int) {
        view.showProgressDialog("loading...")
        GetStickers(refCode,
                object : GetStickers.Callback {
                    override fun onError(message: String) {
                        view.dismissProgressDialog()
                        view.showPopUp("failed to retrieve images, Try again")
                    }

                    override fun onStickersLoaded(model: StickersModel?) {
                        if (model != null) {
                            view.onSubCategoryLoaded(model)
                        } else {
                            view.showPopUp("failed to retrieve images, Try again")
                        }

                        view.dismissProgressDialog()
                    }
                })
    }

    /**
     * The bitmap's own size travels with the saved path; for a 1080x1920 bitmap the paint screen
     * gets (path, 1080, 1920).
     */
    fun onPaintClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openPaintActivity(it, bitmap.width, bitmap.height)
        }
    }

    /**
     * Uses the same save as onPaintClick, but only the path is passed on.
     */
    fun onEraseClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openEraseCropActivity(it)
        }
    }

}
