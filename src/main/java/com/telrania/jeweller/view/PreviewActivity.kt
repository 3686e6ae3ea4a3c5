/*
 * Lets the user photograph an image with the camera app or choose one from the gallery picker,
 * then decodes it, scales it to the screen width and opens EditActivity. Both paths store the
 * chosen file path under the "TEMPIMAGEPATH" key through MyUtils.saveData before calling
 * openActivity, because on API 28 and above openActivity reads that stored path rather than its
 * argument. On API 28 and above the bitmap is handed over through the static
 * EditActivity.mMainBitmap field. On older versions SaveTask writes it to internal storage on a
 * background thread before EditActivity starts. mScreenWidth and the loading bar are set in
 * onCreate and must exist before any of these flows run.
 */
package com.telrania.jeweller.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView

import com.telrania.jeweller.CustomImagePickerComponents
import com.telrania.jeweller.R
import com.telrania.jeweller.presenters.PreviewPresenter
import com.telrania.jeweller.utils.CheckNetworkStatus
import com.telrania.jeweller.utils.MyUtils
import com.telrania.jeweller.utils.ProgressDialog
import com.telrania.jeweller.utils.ResizeImage
import com.telrania.jeweller.utils.SaveUtils
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.model.Image
import com.google.android.material.snackbar.Snackbar

import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.toFiles
import com.esafirm.imagepicker.features.registerImagePicker

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lets the user take a photo or pick one from the gallery and opens it in EditActivity.
 */
class PreviewActivity : AppCompatActivity(), PreviewPresenter.View {
    /**
     * Created in onCreate with this activity as its View, through which it can call
     * openEditActivity, showPopUp and the progress-dialog methods; its only call from here is
     * onDestroy.
     */
    private lateinit var mPreviewPresenter: PreviewPresenter
    /**
     * Loading-bar row, assigned in onCreate; SaveTask shows it while saving, and it is hidden
     * before EditActivity starts, so the non-null assertions throw if the layout lacks
     * R.id.ll_loadbar.
     */
    private var mLlloadBarItem: LinearLayout? = null
    private  var mScreenHeight: Int = 0
    /**
     * Screen size in pixels, read in onCreate; the width is the target passed to ResizeImage and
     * stays 0 until onCreate has run.
     */
    private  var mScreenWidth: Int = 0
    /**
     * Made non-cancelable in onCreate; showProgressDialog dismisses it before reshowing so only
     * one message is visible.
     */
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mScale: Animation
    private lateinit var mCheckNetworkStatus: CheckNetworkStatus
    /**
     * Absolute path of the latest camera file; onActivityResult and openActivity read the copy
     * saved under "TEMPIMAGEPATH", not this field.
     */
    private var mImageFilePath : String? = null
    /**
     * Storage permissions requested below API 33.
     */
    private var storage_permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Single media permission requested on API 33 and above, where reading images needs
     * READ_MEDIA_IMAGES instead of the storage pair.
     */
    var storage_permissions_33= arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES
    )
    /**
     * Last picker result, reused by createConfig as selectedImages so the previous pick shows as
     * preselected.
     */
    val images: ArrayList<Image> = ArrayList()

    /**
     * Chooses the permission set by SDK level, e.g. SDK 33 gives only READ_MEDIA_IMAGES and SDK 32
     * gives read and write external storage.
     */
    fun permissions():Array<String>{
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){ // for android 13
            storage_permissions_33
        } else {
            storage_permissions
        }
    }

    /**
     * Returns false at the first permission not granted; returns true for an empty list and also
     * for a null context, where nothing is checked.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Same check as hasPermissions but always against this activity, so there is no null case.
     */
    private fun isPermissionsGranted(permissionList: Array<String>): Boolean {
        for (permission in permissionList) {
            if (ContextCompat.checkSelfPermission(
                    this, permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }
    /**
     * The answer arrives in onRequestPermissionsResult with this requestCode; only
     * REQUEST_CODE_READ_PERMISSION is acted on there.
     */
    private fun requestForPermissions(permissionList: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, permissionList, requestCode)
    }

    /**
     * creating empty image file to store capture image
     * @return file
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The name prefix is "IMG_", the timestamp and "_"; createTempFile adds a generated number
        // and the ".jpg" suffix, so repeated captures within one second still get distinct files.
        val imageFileName = "IMG_" + timeStamp + "_"
        // App-specific pictures folder; it is null when external storage is unavailable, and
        // createTempFile then falls back to the default temporary directory.
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        mImageFilePath = image.absolutePath
        // Saving the path before the camera starts lets onActivityResult find the file after the
        // capture returns.
        MyUtils.saveData(this, "TEMPIMAGEPATH", image.absolutePath)
        // Runs before the camera has written anything, so the scan sees the newly created empty
        // file.
        galleryAddPic(image.absolutePath)
        return image
    }

    private fun galleryAddPic(currentPhotoPath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(currentPhotoPath)
        val contentUri: Uri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    /**
     * Handles the images returned by the picker and opens each supported one.
     */
    private val imagePickerLauncher = registerImagePicker { pickedImages ->
        images.clear()
        // Replaces the previous result so only the latest pick is kept and reused by createConfig.
        images.addAll(pickedImages)
        for (image in images) {
            try {
                if (isImageSupported(image.path)) {
                    // Must precede openActivity, which on API 28 and above decodes the stored path
                    // instead of its argument.
                    MyUtils.saveData(this, "TEMPIMAGEPATH", image.path)
                    openActivity(image.path)

                } else {
                    showPopUp("Unsupported image")
                }
            } catch (ex: Exception) {
                // Errors go to a Toast; "" + turns a null message into the text "null" rather than
                // failing.
                ex.printStackTrace()
                Toast.makeText(this@PreviewActivity, "" + ex.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (er: OutOfMemoryError) {
                er.printStackTrace()
                Toast.makeText(this@PreviewActivity, "" + er.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Rejects by the last three characters, so "photo.GIF" gives "GIF" and returns false; a path
     * shorter than three characters throws, and the picker callback catches it.
     */
    private fun isImageSupported(path: String): Boolean {
        val imageType = path.substring(path.length - 3)
        if (imageType.equals("gif", ignoreCase = true)) {
            return false
        }
        val options = BitmapFactory.Options()
        // A file BitmapFactory cannot decode leaves outWidth and outHeight at -1, which makes the
        // check below return false.
        BitmapFactory.decodeFile(path, options)
        return !(options.outWidth <= 0 || options.outHeight <= 0)
    }
    private fun openCameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app handles image capture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File?
            try {
                // Create the File where the photo should go.
                photoFile = createImageFile()
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for this app, and
                    // the file must lie inside a path that provider exposes.
                    val photoURI : Uri = FileProvider.getUriForFile(this, "com.telrania.jeweller.provider",photoFile)

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    // The result returns to onActivityResult under REQUEST_CODE_OPEN_CAMERA.
                    startActivityForResult(takePictureIntent, REQUEST_CODE_OPEN_CAMERA)
                }
            } catch (ex: IOException) {
                // IOException comes from createTempFile when the file cannot be created.
                showPopUp("Failed to launch camera")
            } catch (ex: Exception) {
                // Also reports failures such as the IllegalArgumentException getUriForFile throws
                // for a file outside the provider's configured paths.
                showPopUp("Failed ${ex.message}")
            }

        }
    }
    private fun openGallery() {
        // The config is rebuilt on every launch, which also reinstalls the custom picker
        // components.
        val config: ImagePickerConfig = createConfig()
        // To show image picker use same config with launcher
        imagePickerLauncher.launch(config)
    }
    private fun createConfig(): ImagePickerConfig {
        // Sets the picker's global components before the config is built, so the picker uses them
        // when it opens.
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this@PreviewActivity,true ))
        // These fixed flags select single-image mode, no return mode, folder browsing, images only
        // and preselection instead of exclusion.
        val isSingleMode = true

        val isReturnMode = false

        val isFolderMode = true

        val isIncludeVideo = false

        val isOnlyVideo = false

        val isExcludeMode = false

        return ImagePickerConfig {

            // With SINGLE mode the callback receives at most one image.
            this.mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE

            this.language = "en"

            this.theme = R.style.AppTheme

            this.returnMode = if (isReturnMode) ReturnMode.ALL else ReturnMode.NONE

            // set whether folder/image should show on title
            this.isFolderMode = isFolderMode

            // include video on gallery
            this.isIncludeVideo = isIncludeVideo

            // only video
            this.isOnlyVideo = isOnlyVideo // default is false

            this.arrowColor = Color.WHITE

            this.folderTitle = "Folder"

            this.imageTitle = "Tap to select"

            this.doneButtonText = "DONE"

            this.showDoneButtonAlways = true
            this.limit = 8


            this.isShowCamera = false

            this.savePath = ImagePickerSavePath("Camera",) // default image directory name

            // This assignment replaces the "Camera" path set just above, so the storage root path
            // is the one the config keeps.
            this.savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)

            if (isExcludeMode) {
                this.excludedImages = images.toFiles()
            } else {
                // Marks the previous pick as already selected when the picker opens.
                this.selectedImages = images
            }
        }
    }
    private fun openActivity(imagePath: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        try {
            // Decodes the path stored under "TEMPIMAGEPATH"; both callers save it first, so it
            // matches imagePath.
            val bitmap = BitmapFactory.decodeFile(
                MyUtils.loadData(
                    this@PreviewActivity,
                    "TEMPIMAGEPATH"
                )
            )
            // Scales the decoded bitmap with the screen width as the target; a null result falls
            // through to the error message.
            val resizeBitmap = ResizeImage(this@PreviewActivity).getResizedBitmap(bitmap, mScreenWidth)
            if (resizeBitmap != null) {
                // Hands the bitmap over through a static field, so EditActivity reads it without a
                // file or intent extra.
                EditActivity.mMainBitmap = resizeBitmap
                val editIntent = Intent(this@PreviewActivity, EditActivity::class.java)
                mLlloadBarItem!!.setVisibility(View.GONE)
                startActivity(editIntent)
                // Finishing removes this screen, so Back from EditActivity does not return here.
                finish()
            } else {
                showPopUp(getString(R.string.text_unknown_error))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            showPopUp(getString(R.string.text_unknown_error))
        } catch (er: Error) {
            er.printStackTrace()
            showPopUp(getString(R.string.text_unknown_error))
        }
        } else {
            // Below API 28 the argument path is decoded directly, and SaveTask stores the result
            // before EditActivity opens.
            val bitmap =
                ResizeImage(this@PreviewActivity).getBitmap(imagePath, mScreenWidth)

            if (bitmap != null) {
                SaveTask().execute(bitmap)
            } else {
                showPopUp(getString(R.string.text_unknown_error))
            }

        }
    }
    /**
     * Inner class, so it keeps a reference to this activity and can show the loading bar and start
     * EditActivity.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Bitmap, Void, Boolean>() {
        /**
         * Returns true whatever saveImageToInternalStorage does, so onPostExecute always starts
         * EditActivity.
         */
        override fun doInBackground(vararg bm: Bitmap): Boolean? {
            val saveUtils = SaveUtils(this@PreviewActivity)
            // Every save uses this same file name.
            val fileName = "MyImage0"
            saveUtils.saveImageToInternalStorage(bm[0], fileName)
            return true
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the UI thread before doInBackground, so the bar is visible while the bitmap
            // is written.
            mLlloadBarItem!!.setVisibility(View.VISIBLE)
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            mLlloadBarItem!!.setVisibility(View.GONE)
            if (result!!) {
                val editIntent = Intent(this@PreviewActivity, EditActivity::class.java)
                startActivity(editIntent)
                finish()
            }
        }
    }

    override fun showPopUp(message: String) {
        // Needs R.id.nsv_root_preview in the current layout as the anchor view.
        Snackbar.make(findViewById<NestedScrollView>(R.id.nsv_root_preview), message, Snackbar.LENGTH_SHORT).show()
    }

    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss()
        }
    }

    override fun openEditActivity(bitmap: Bitmap) {
        // Presenter callback that joins the same save-then-edit path used below API 28.
        SaveTask().execute(bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        //check permission
        if (!hasPermissions(this,*permissions())) {
            requestForPermissions(permissions(), REQUEST_CODE_OPEN_CAMERA)
        }
        try {
            val metrics = DisplayMetrics()
            // Must run before any image is opened, since mScreenWidth sizes every resized bitmap.
            windowManager.defaultDisplay.getMetrics(metrics)
            mScreenHeight = metrics.heightPixels
            mScreenWidth = metrics.widthPixels
            mLlloadBarItem = findViewById(R.id.ll_loadbar)
            mPreviewPresenter = PreviewPresenter(this)
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)
            mScale = AnimationUtils.loadAnimation(this, R.anim.scale)
            mCheckNetworkStatus = CheckNetworkStatus()
            val ivSplash = findViewById<ImageView>(R.id.iv_splash)
            // A missing view throws here, and the catch below shows a message and closes the
            // activity.
            ivSplash!!.visibility = View.GONE
            val cameraImageButton = findViewById<ImageButton>(R.id.fab_camera)
            cameraImageButton!!.animation = mScale
            val galleryImageButton = findViewById<ImageButton>(R.id.fab_gallery)
            galleryImageButton!!.animation = mScale
            findViewById<View>(R.id.fab_camera).setOnClickListener(View.OnClickListener {
                if (isPermissionsGranted(arrayOf<String>(Manifest.permission.CAMERA))) {
                    openCameraIntent()
                } else {
                    // Its result is not handled, so the user taps the camera button again after
                    // granting.
                    requestForPermissions(arrayOf<String>(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
                }
            })
            findViewById<View>(R.id.fab_gallery).setOnClickListener(View.OnClickListener {
                if (isPermissionsGranted(permissions())) {
                    openGallery()
                } else {
                    // A grant opens the gallery from onRequestPermissionsResult.
                    requestForPermissions(permissions(), REQUEST_CODE_READ_PERMISSION)
                }
            })

        } catch (ex: Exception) {
            // Any failure during setup ends the activity rather than leaving it partly
            // initialised.
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        // If onCreate failed before the presenter was assigned, reading this lateinit field
        // throws.
        mPreviewPresenter.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)
        // Only camera captures are handled here; picker results arrive through imagePickerLauncher
        // instead.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {
            val savedImagePath = MyUtils.loadData(this, "TEMPIMAGEPATH")

            if (savedImagePath != null) {
                val imagePath: String? = MyUtils.loadData(this, "TEMPIMAGEPATH")
                // The non-null assertion relies on the null check of the same key just above.
                openActivity(imagePath!!)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the gallery request opens anything; the camera and startup requests need another
        // tap.
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            // grantResults is empty when the request is interrupted. Only the first entry is
            // checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            }
        }
    }
    companion object {
        /**
         * Code 1 serves both the camera capture and the startup storage request, which return
         * through different callbacks.
         */
        private const val REQUEST_CODE_OPEN_CAMERA = 1
        private const val REQUEST_CODE_CAMERA_PERMISSION = 2
        private const val REQUEST_CODE_READ_PERMISSION = 3
    }
}
