/*
 * Shows the screen that follows image creation and offers share, album, more-apps and rating
 * actions. onCreate reads the screen metrics and creates the presenter, which calls back
 * setMoreAppsAdapter to fill a four-column grid. It also loads a native ad that shows or hides its
 * container, and on first use, when the stored count is 0, it opens the rating dialog. Below
 * Android P, RetrieveTask loads the stored bitmap, addWaterMark stamps it, and SaveImage writes it
 * and sets mSavedFile, which the Facebook and Instagram shares read. The general share and the
 * Facebook SDK photo use mPath from the intent instead, and any exception during onCreate shows a
 * toast and closes the screen.
 */
package com.telrania.jeweller.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvMoreAppsAdapter
import com.telrania.jeweller.admobAds.loadNativeAdmob
import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.presenters.FinalPresenter
import com.telrania.jeweller.utils.CheckNetworkStatus
import com.telrania.jeweller.utils.SaveUtils
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Implements FinalPresenter.View, so the presenter created in onCreate delivers its more-apps
 * result through setMoreAppsAdapter and is released in onDestroy.
 */
class FinalActivity : AppCompatActivity(), FinalPresenter.View {
    private lateinit var mFinalPresenter: FinalPresenter
    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    /**
     * Preferences private to this activity; the "count" key holds 0 until the user taps either
     * rating dialog option, after which it holds 1.
     */
    private var sharedPreferences: SharedPreferences? = null
    private var ratingDialog: Dialog? = null
    private lateinit var mShake: Animation
    private lateinit var mCheckNetworkStatus: CheckNetworkStatus
    private lateinit var mRvMoreApps: RecyclerView
    /**
     * Written on the background thread by RetrieveTask, then replaced on the main thread by its
     * watermarked copy before saving.
     */
    private lateinit var mMainBitmap: Bitmap
    /**
     * Comes from the intent extra keyed by the text_image_path string. When the extra is absent it
     * is null, and File(mPath) then throws NullPointerException, which the share handler catches
     * and only logs.
     */
    private var mPath: String? = null
    private lateinit var mSavedFile: File


    /**
     * Asks before leaving. Because the dialog is not cancelable, only "Yes" (finish) or "No"
     * (close the dialog) dismiss it.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this, R.style.AppTheme_CustomDialog)


        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("Exit")
        builder.setMessage("Do you really want to exit?")
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { _, _ -> finish() }
            .setNegativeButton(
                "No"
            ) { dialog, _ -> dialog.cancel() }


        builder.create().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is set before setContentView so the layout is inflated without the status
        // bar.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_final)
        try {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            mScreenHeight = metrics.heightPixels
            mScreenWidth = metrics.widthPixels
            mShake = AnimationUtils.loadAnimation(this, R.anim.shake)
            mFinalPresenter = FinalPresenter(this)
            mCheckNetworkStatus = CheckNetworkStatus()
            mRvMoreApps = findViewById(R.id.rv_more_apps_final)
            // Four columns, so each row of the more-apps grid holds four entries.
            mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
            sharedPreferences = this@FinalActivity.getPreferences(MODE_PRIVATE)
            if (sharedPreferences != null) {
                // getInt defaults to 0, so a fresh install shows the dialog. Once either option in
                // it calls editSharedPreferences, count becomes 1 and the dialog is skipped on
                // later visits.
                if (sharedPreferences!!.getInt("count", 0) == 0) {
                    showRatingDialog()
                }
            }

            val nativeAdContainer =    findViewById<FrameLayout>(R.id.native_ad_container_final)
            val id_native = getResources().getString(R.string.admob_share_native_id)

            // The container's visibility follows the ad result: VISIBLE on success and GONE on
            // failure, so a failed ad leaves no empty space.
            loadNativeAdmob(this@FinalActivity,nativeAdContainer,id_native,R.layout.custom_ad_large,
                onSuccess = {
                    findViewById<android.view.View>(R.id.native_ad_container_final).visibility = android.view.View.VISIBLE
                },
                onFailed = {
                    findViewById<android.view.View>(R.id.native_ad_container_final).visibility = android.view.View.GONE
                }
            )

            // Runs asynchronously; the grid stays empty until the presenter calls
            // setMoreAppsAdapter.
            mFinalPresenter.loadMoreApps()

            // From P upward this screen only reads the path from the intent and saves nothing, so
            // the progress layout and the Facebook and Instagram rows stay hidden; those shares
            // read mSavedFile, which only SaveImage assigns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mPath = intent.getStringExtra(getString(R.string.text_image_path))

                findViewById<LinearLayout>(R.id.ll_final).visibility = View.GONE

                findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_instagram).visibility = View.GONE

            } else {
                findViewById<LinearLayout>(R.id.ll_facebook).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_instagram).visibility = View.VISIBLE
                mPath = intent.getStringExtra(getString(R.string.text_image_path))
                // Below P the image is rebuilt here: RetrieveTask loads "FinalImage", watermarks
                // it and writes it under a random UUID name, which sets mSavedFile.
                RetrieveTask().execute()
            }
            // Shown on every pass that reaches this line, before RetrieveTask has finished. Below
            // P a second toast from onPostExecute reports the actual save result.
            Toast.makeText(this,"Image Saved In Gallery!",Toast.LENGTH_SHORT).show()

            // Needs a network connection; shareImageWithFacebook then checks separately that the
            // app is installed.
            findViewById<LinearLayout>(R.id.ll_facebook).setOnClickListener {
                if (mCheckNetworkStatus.isNetworkAvailable(this)) {
                    shareImageWithFacebook()
                } else {
                    showPopUp("no internet connection")
                }

            }

            findViewById<LinearLayout>(R.id.ll_instagram).setOnClickListener {
                if (mCheckNetworkStatus.isNetworkAvailable(this)) {
                    shareImageWithInstagram()
                } else {
                    showPopUp("no internet connection")
                }

            }

            // Sends the file at mPath as image/png through a chooser. Any exception, including the
            // NullPointerException from a null mPath, is only logged, so the tap does nothing
            // visible.
            findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
                try {
                    val share = Intent(Intent.ACTION_SEND)
                    share.putExtra("sms_body", mPath)

                    share.type = "image/png"
                    share.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Jeweller... ")

                    // mPath is the saved file's path; from Q upward it is shared through the
                    // FileProvider as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.telrania.jeweller.provider", File(mPath)))
                        startActivity(
                            Intent.createChooser(
                                share,
                                "Share image by..."
                            )
                        )

                    } else {
                        val fileUri: Uri?
                        fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                this,
                                "com.telrania.jeweller.provider",
                                File(mPath)
                            )

                        } else {
                            Uri.fromFile(File(mPath))
                        }
                        share.putExtra(Intent.EXTRA_STREAM, fileUri)
                        startActivity(Intent.createChooser(share, "Share image by..."))
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Closing this screen returns to whatever screen started it.
            findViewById<LinearLayout>(R.id.ll_album).setOnClickListener { finish() }
            findViewById<LinearLayout>(R.id.ll_more).setOnClickListener {
                if (mCheckNetworkStatus.isNetworkAvailable(this)) {
                    try {
                        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"))
                        viewIntent.setPackage("com.android.vending")
                        // Checking for a handler first means a missing store app skips the launch
                        // silently. The catch covers a launch that still fails.
                        if (viewIntent.resolveActivity(packageManager) != null) {
                            startActivity(viewIntent)
                        }
                    } catch (e: ActivityNotFoundException) {
                        showPopUp("Unable to find play store app")
                    }

                } else {
                    showPopUp("please enable internet")
                }
            }

            // Warns once at startup when offline. The buttons above still repeat the check on each
            // tap.
            if (!mCheckNetworkStatus.isNetworkAvailable(this)) {
                showPopUp("please enable internet")
            }


        } catch (ex: Exception) {
            Toast.makeText(this,"Something Went Wrong,Try Again!!!",Toast.LENGTH_SHORT).show()
            finish()
        }

    }

    /**
     * Writes <external storage>/Jeweller/<nameFile>.png. The stored bytes are JPEG at the given
     * quality (0 to 100) whatever the suffix. False when it could not be written.
     */
    fun SaveImage(nameFile:String,quality:Int,myImage:Bitmap): Boolean
    {
        val path = Environment.getExternalStorageDirectory().toString() + "/Jeweller/"
        val saveDir = File(path)
        // The result of mkdirs is ignored. If the directory cannot be made, FileOutputStream
        // throws and the outer catch returns false.
        saveDir.mkdirs()
        try {
            var options = BitmapFactory.Options()
            options.inSampleSize = 5
            val fname = nameFile + ".png"
            // mSavedFile is set before anything is written, so it names the file even if the write
            // below fails.
            mSavedFile = File(path, fname)


            val fos = FileOutputStream(mSavedFile)
            val output = BufferedOutputStream(fos)
            // Only a NullPointerException from compress is caught here. Any other error skips
            // close and reaches the outer catch.
            try {
                myImage.compress(
                    Bitmap.CompressFormat.JPEG,
                    quality,
                    output
                )
                output.flush()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
            output.close()
            // Registers the new file with the media scanner so galleries list it; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(mSavedFile.toString()),
                null
            ) { path, uri ->
            }
            // compress's Boolean result is not checked, so true means the stream was opened,
            // flushed and closed without an exception.
            return true
        } catch (e: Exception) {
            // Any failure, such as the directory or stream not opening, is logged and the caller
            // told.
            e.printStackTrace()
            return false
        }
    }

    override fun onDestroy() {
        // The adapter is detached and the presenter released before super.onDestroy, so neither
        // keeps working against a destroyed activity.
        mRvMoreApps.adapter = null
        mFinalPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // post defers the scroll until after layout, so fullScroll(FOCUS_UP) takes effect and the
        // screen opens at the top each time it starts.
        findViewById<NestedScrollView>(R.id.nsv_root_final).post {
            findViewById<NestedScrollView>(
                R.id.nsv_root_final
            ).fullScroll(View.FOCUS_UP)
        }

    }

    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {
        mRvMoreApps.adapter =
            RvMoreAppsAdapter(this, moreAppsModel, object : RvMoreAppsAdapter.OnClickListener {
                override fun onAppClicked(appId: String) {
                    openPlayStore(appId)
                }
            })
    }

    /**
     * The intent is pinned to the store package without a resolve check. If the store is missing,
     * startActivity throws ActivityNotFoundException and a pop-up is shown instead.
     */
    private fun openPlayStore(packageName: String) {
        if (mCheckNetworkStatus.isNetworkAvailable(this)) {
            try {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                viewIntent.setPackage("com.android.vending")
                startActivity(viewIntent)
            } catch (e: ActivityNotFoundException) {
                showPopUp("Unable to find play store app")
            }

        } else {
            showPopUp(getString(R.string.text_enable_internet))
        }
    }

    /**
     * Draws src onto a new bitmap of the same size and config, then places the watermark scaled to
     * 100×50 in the bottom-right corner. For a 1080×1920 image it lands at (980, 1870). Any
     * exception returns src unchanged.
     */
    private fun addWaterMark(src: Bitmap): Bitmap {
        try {
            val w = src.width
            val h = src.height
            val result = Bitmap.createBitmap(w, h, src.config)
            val canvas = Canvas(result)
            canvas.drawBitmap(src, 0f, 0f, null)
            val icon = BitmapFactory.decodeResource(resources, R.drawable.image_water_mark)
            val newBmp = Bitmap.createScaledBitmap(icon, 100, 50, false)
            // On an image narrower than 100 or shorter than 50 the offsets go negative, and the
            // canvas clips the part of the mark that falls outside.
            canvas.drawBitmap(newBmp, (w - 100).toFloat(), (h - 50).toFloat(), null)
            return result
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return src
    }

    /**
     * An inner class holds a reference to the activity while it runs, and it is started only from
     * the pre-P branch of onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    inner class RetrieveTask : AsyncTask<String, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Shows the progress layout while loading and saving take place.
            findViewById<LinearLayout>(R.id.ll_final).visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: String): Boolean? {
            // Loads the stored "FinalImage" off the main thread and always reports success, so
            // onPostExecute always takes the save branch.
            mMainBitmap = SaveUtils(this@FinalActivity).loadBitmapFromInternalStorage("FinalImage")
            return true
        }

        /**
         * Runs on the main thread: it watermarks the image, saves it at quality 100 under a new
         * name, toasts the result and hides the progress layout.
         */
        override fun onPostExecute(isSuccess: Boolean?) {
            super.onPostExecute(isSuccess)
            if (isSuccess!!) {
                mMainBitmap = addWaterMark(mMainBitmap)
                // A random UUID gives each save a new file name, so earlier saves are never
                // overwritten.
                val uuid = UUID.randomUUID().toString()
                if (SaveImage(uuid,100,mMainBitmap))
                    Toast.makeText(this@FinalActivity,"Image Saved In Gallery!",Toast.LENGTH_SHORT).show()
                else Toast.makeText(this@FinalActivity,"Something Went Wrong,Try Again!!!",Toast.LENGTH_SHORT).show()
                findViewById<LinearLayout>(R.id.ll_final).visibility = View.GONE
            } else {
                Toast.makeText(
                    this@FinalActivity,
                    "Image Not Supported",
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }

        }
    }

    private fun shareImageWithFacebook() {
        if (appInstalledOrNot("com.facebook.katana")) {
            try {
                var shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                //adding package and type value
                shareIntent.setPackage("com.facebook.katana")
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Jeweller")
                // mSavedFile is lateinit; if SaveImage never ran, reading it throws and the catch
                // below only logs.
                val image = File(mSavedFile.toString())
                val uri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is built from the app's package name, while the general share
                    // uses the fixed "com.telrania.jeweller.provider" string.
                    uri = FileProvider.getUriForFile(
                        this@FinalActivity,
                        applicationContext.packageName + ".provider",
                        image
                    )
                } else {
                    // Below N a raw file: URI is built from the absolute path string.
                    uri = Uri.parse("file:$image")
                }
                //adding an image
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // The SDK photo share and the intent both happen only when Facebook can take the
                // intent. The SDK share decodes mPath, while the intent sends mSavedFile.
                if (shareIntent.resolveActivity(packageManager) != null) {
                    sharePhotoToFacebook()
                    startActivity(shareIntent)
                }
            } catch (e: ActivityNotFoundException) {
                // Handle error
                e.printStackTrace()
            } catch (e: Exception) {
                // Handle error
                e.printStackTrace()
            }
        } else {
            showPopUp("Facebook is not installed")
        }


    }

    /**
     * Builds the mSavedFile URI the same way as the Facebook share, then starts Instagram
     * directly. It does not check for a handler first, so an ActivityNotFoundException is caught
     * and logged.
     */
    private fun shareImageWithInstagram() {
        if (appInstalledOrNot("com.instagram.android")) {
            try {
                var uri: Uri? = null
                val image = File(mSavedFile.toString())
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                        this@FinalActivity,
                        applicationContext.packageName + ".provider",
                        image
                    )
                } else {
                    uri = Uri.parse("file:$image")
                }
                val igIntent = Intent()
                igIntent.action = Intent.ACTION_SEND
                igIntent.setPackage("com.instagram.android")
                igIntent.type = "image/jpeg"
                igIntent.putExtra(Intent.EXTRA_SUBJECT,"Jeweller")
                igIntent.putExtra(Intent.EXTRA_STREAM, uri)
                startActivity(igIntent)
            } catch (e: ActivityNotFoundException) {
                // Handle error
                e.printStackTrace()
            } catch (e: Exception) {
                // Handle error
                e.printStackTrace()
            }
        } else {
            showPopUp("Instagram is not installed")
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot find, which returns
     * false. The outer catch returns false for any other error.
     */
    private fun appInstalledOrNot(packageName: String): Boolean {
        try {
            try {
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    private fun sharePhotoToFacebook() {
        // Decodes the image at mPath rather than mSavedFile. ShareApi.share gets a null callback,
        // so success or failure is never reported back here.
        val bitmapImage = BitmapFactory.decodeFile(mPath)
        val photo = SharePhoto.Builder()
            .setBitmap(bitmapImage)
            .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
            .build()
        val content = SharePhotoContent.Builder().addPhoto(photo).build()
        ShareApi.share(content, null)

    }

    private fun showPopUp(msg: String) {
        // Anchored to the root scroll view, so the message appears over this screen's content.
        Snackbar.make(
            findViewById<NestedScrollView>(R.id.nsv_root_final),
            msg,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * The dialog cannot be cancelled, so the user leaves it only through the rating or suggestions
     * option. Each records count 1 before acting.
     */
    private fun showRatingDialog() {
        ratingDialog = Dialog(this)
        ratingDialog!!.setContentView(R.layout.dialog_rating)
        ratingDialog!!.setCancelable(false)
        ratingDialog!!.show()
        var tvSuggestions = ratingDialog!!.findViewById<TextView>(R.id.tv_suggestions)
        var tvRating = ratingDialog!!.findViewById<TextView>(R.id.tv_rating)
        if (tvRating != null) {
            tvRating.setOnClickListener {
                editSharedPreferences()
                try {
                    // Tries the market: scheme first and falls back to the web store page when no
                    // app handles it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
                ratingDialog!!.dismiss()
            }
        }
        if (tvSuggestions != null) {
            tvSuggestions.setOnClickListener {
                editSharedPreferences()
                var i = Intent(Intent.ACTION_SEND)
                i.type = "text/plain"
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                i.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.app_name) + " Suggestions"
                )
                // setPackage returns the same Intent, so gmailIntent and i are one object with Gmail
                // set as its package.
                val gmailIntent = i.setPackage("com.google.android.gm")
                // Because i already targets Gmail, this check succeeds only when Gmail can handle
                // it. Otherwise a chooser is started with the same intent.
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(gmailIntent)
                } else {
                    startActivity(Intent.createChooser(i, "Choose an Email client:"))
                }
                ratingDialog!!.dismiss()
            }
        }
    }

    private fun editSharedPreferences() {
        // The safe calls make this do nothing when sharedPreferences is null. apply writes the
        // value in the background.
        val editor = sharedPreferences?.edit()
        editor?.putInt("count", 1)
        editor?.apply()
    }

    /**
     * Scans every installed application for an exact, case-sensitive package match that is also
     * enabled, so a disabled app counts as absent, unlike in appInstalledOrNot.
     */
    private fun isApplicationInstalledAndEnabled(packageName: String): Boolean {
        val pm = packageManager
        for (appInfo in pm.getInstalledApplications(0)) {
            if (appInfo.packageName.equals(packageName, ignoreCase = false) && appInfo.enabled)
                return true
        }
        return false
    }
}
