/*
 * Backs an editing screen that can save the current bitmap or fetch remote lists for the view. The
 * erase, paint, beauty and next actions save the bitmap through SaveBitmapTask under the name
 * "main". The resulting path then goes to a view method that opens the next screen. Background
 * categories, backgrounds and suits are fetched through loader objects whose callbacks push
 * non-null models into the view. The loaders and the latest save task are kept in fields so that
 * onDestroy can stop them when the screen goes away.
 */
package com.telrania.jeweller.presenters

import android.content.Context
import android.graphics.Bitmap
import com.telrania.jeweller.backgroundTasks.SaveBitmapTask
import com.telrania.jeweller.network.getdata.GetBackgroundCategories
import com.telrania.jeweller.network.getdata.GetBackgrounds
import com.telrania.jeweller.network.getdata.GetSuits
import com.telrania.jeweller.network.model.BgModel
import com.telrania.jeweller.network.model.BgModelCategory
import com.telrania.jeweller.network.model.SuitModel

class EditPresenter(private val view: View) {
    /**
     * Each loader field stays null until its get method runs, and each call replaces it, so
     * onDestroy reaches only the most recent instance of each loader.
     */
    private var mGetBackgroundCategories: GetBackgroundCategories? = null
    private var mGetBackgrounds: GetBackgrounds? = null
    private var mGetSuits: GetSuits? = null
    /**
     * One field serves every save path, so starting a new save drops the reference to any earlier
     * task that is still running.
     */
    private var mSaveBitmapTask: SaveBitmapTask? = null

    /**
     * The null checks cover loaders and saves that were never started. The save is cancelled only
     * if it is not already cancelled. The dialog is dismissed whether or not one is showing.
     */
    fun onDestroy() {
        if (mSaveBitmapTask != null) {
            if (!mSaveBitmapTask!!.isCancelled) {
                mSaveBitmapTask!!.cancel(true)
            }
        }
        if (mGetBackgrounds != null) {
            mGetBackgrounds!!.destroy()
        }
        view.dismissProgressDialog()
        if (mGetBackgroundCategories != null) {
            mGetBackgroundCategories!!.destroy()
        }
        if (mGetSuits != null) {
            mGetSuits!!.destroy()
        }
    }

    /**
     * The file name is fixed to "main". A non-null path is passed to the continuation. A null path
     * skips the continuation and shows a popup instead.
     */
    private fun saveImageToInternalStorage(
        bitmap: Bitmap,
        context: Context,
        call: (String) -> Unit
    ) {
        view.showProgressDialog("processing...")
        mSaveBitmapTask =
            SaveBitmapTask(context, "main", object : SaveBitmapTask.Callback {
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

    /**
     * Same flow as saveImageToInternalStorage, but the caller supplies the file name and the
     * failure popup text differs. Every caller in this class passes "main", so all actions write
     * the same name.
     */
    private fun saveImage(
        bitmap: Bitmap,
        context: Context,
        fileName: String,
        callback: (String) -> Unit
    ) {
        view.showProgressDialog("processing..")
        mSaveBitmapTask =
            SaveBitmapTask(context, fileName, object : SaveBitmapTask.Callback {
                override fun onSavingFinished(path: String?) {
                    view.dismissProgressDialog()
                    if (path != null)
                        callback(path)
                    else
                        view.showPopUp("failed to save image")
                }
            })
        mSaveBitmapTask!!.execute(bitmap)
    }

    /**
     * The lambda runs only after a successful save and receives the saved file path.
     */
    fun onEraseClick(bitmap: Bitmap, context: Context) {

        saveImageToInternalStorage(bitmap, context) {
            view.openEraseCropActivity(it)
        }
    }

    fun onBeautyClick(bitmap: Bitmap, context: Context) {
        saveImage(bitmap, context, "main") {
            view.openBeautyActivity(it)
        }
    }

    fun onImageEraseClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            view.openEraseActivityforImage(it)
        }
    }

    fun onPaintClick(bitmap: Bitmap, context: Context) {
        saveImageToInternalStorage(bitmap, context) {
            // Width and height come from the bitmap captured by the lambda, read when the save
            // finishes.
            view.openPaintActivity(it, bitmap.width, bitmap.height)
        }
    }

    /**
     * No progress dialog is shown here. A null category produces no view call, and the empty
     * onError leaves the view unchanged on failure.
     */
    fun getBackgroundCategories() {
        mGetBackgroundCategories =
            GetBackgroundCategories(REFERENCE_CODE_BACKGROUNDS, object : GetBackgroundCategories.Callback {
                override fun onCategoriesLoaded(category: BgModelCategory?) {
                    if (category != null) {
                        view.onBgCategoryLoaded(category)
                    }
                }

                override fun onError(message: String) {

                }
            })
    }

    fun getBackgrounds(referenceCode: Int, showProgress: Boolean) {
        // With showProgress false, both callbacks still call dismissProgressDialog, so a dialog
        // opened by another request would also close.
        if (showProgress)
            view.showProgressDialog("loading backgrounds...")
        mGetBackgrounds = GetBackgrounds(referenceCode, object : GetBackgrounds.Callback {
            override fun onError(message: String) {
                view.dismissProgressDialog()
            }

            override fun onBackgroundsLoaded(model: BgModel?) {
                if (model != null) {
                    view.onBgLoaded(model)
                }
                view.dismissProgressDialog()
            }
        })
    }

    fun getSuits() {
        view.showProgressDialog("loading suits...")
        mGetSuits = GetSuits(REFERENCE_CODE_SUITS, object : GetSuits.Callback {
            override fun onError(message: String) {
                view.showPopUp("failed to retrieve suits, Try again")
                view.dismissProgressDialog()
            }

            // A null model is handled like onError: a retry popup, then the dialog is dismissed.
            override fun onSuitsLoaded(model: SuitModel?) {
                if (model != null) {
                    view.onSuitLoaded(model)
                } else {
                    view.showPopUp("failed to retrieve suits, Try again")
                }
                view.dismissProgressDialog()
            }
        })
    }

    fun onNextClick(bitmap: Bitmap, context: Context) {
        saveImage(bitmap, context, "main") {
            view.openEdit2Activity(it)
        }
    }

    /**
     * Callbacks the screen implements; each open method receives the path written by a completed
     * save.
     */
    interface View {
        fun showProgressDialog(message: String)

        fun dismissProgressDialog()

        fun openEraseCropActivity(path: String)

        fun openBeautyActivity(path: String)

        fun openPaintActivity(path: String, width: Int, height: Int)

        fun openEdit2Activity(path: String)

        fun openEraseActivityforImage(path: String)

        fun onBgCategoryLoaded(category: BgModelCategory)

        fun onBgLoaded(model: BgModel)

        fun onSuitLoaded(model: SuitModel)

        fun showPopUp(message: String)
    }

    companion object {
        /**
         * Request codes passed to the loader constructors.
         */
        private val REFERENCE_CODE_BACKGROUNDS = 1195
        private val REFERENCE_CODE_SUITS = 1601
    }
}
