/*
 * Lets the user pick a crop frame over the shared companion bitmap, flip or rotate it, then crop
 * it and pass the result on to FinalActivity. Each flip or rotation replaces CropBitmap, writes it
 * out again as a JPEG and reloads that URI into the CropIwaView, because the view is fed a URI,
 * not a bitmap. The JPEG goes through MediaStore on API 28 and up, or to a fixed file on external
 * storage below that. The ratio strip's adapter reads three parallel arrays by position and keeps
 * the highlighted row in selectedPosition. Pressing forward starts the crop, decodes the saved
 * output and hands it to SaveFinalBitmapTask, whose path reaches FinalActivity after an
 * interstitial.
 */
package com.telrania.jeweller.view

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.admobAds.loadInterstitial
import com.telrania.jeweller.admobAds.showInterstitial
import com.telrania.jeweller.backgroundTasks.SaveFinalBitmapTask
import com.telrania.jeweller.presenters.CustomCropPresenter
import com.telrania.jeweller.utils.MyApplication
import com.telrania.jeweller.utils.ProgressDialog
import com.telrania.jeweller.utils.SaveUtils
import com.steelkiwi.cropiwa.AspectRatio
import com.steelkiwi.cropiwa.CropIwaView
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CustomCropActivity : AppCompatActivity(), CustomCropPresenter.View {

    /**
     * Thumbnails for the ratio strip. Index i here matches mRatioArray[i] and mRatioTitleArray[i],
     * and all three hold 25 entries. The adapter counts rows from mRatioArray alone, so a shorter
     * thumbnail or title array would throw when those rows bind.
     */
    private val mCropThumbArray =
            intArrayOf(R.drawable.ic_crop_black_24dp, R.drawable.ic_refresh_black_24dp, R.drawable.crop_3_2,
                    R.drawable.crop_4_3, R.drawable.crop_5_3, R.drawable.crop_5_4,
                    R.drawable.crop_6_4, R.drawable.crop_16_9, R.drawable.crop_9_16,
                    R.drawable.crop_4_6, R.drawable.crop_4_5, R.drawable.crop_3_5,
                    R.drawable.crop_3_4, R.drawable.crop_2_3, R.drawable.crop_profile,
                    R.drawable.crop_facebook, R.drawable.crop_facebook, R.drawable.crop_twiter,
                    R.drawable.crop_twiter, R.drawable.crop_instagram, R.drawable.crop_instagram,
                    R.drawable.crop_pintrest, R.drawable.crop_snapchat, R.drawable.crop_linkdin,
                    R.drawable.crop_youtube)

    /**
     * Crop ratio for each row. Entries 0 and 1 are both IMG_SRC, but the click handler never
     * applies row 0's value: it switches on dynamic crop instead. So only row 1 ("Original") fixes
     * the source ratio. For example, row 15 ("Facebook Cover") applies 8:3.
     */
    val mRatioArray = arrayOf(AspectRatio.IMG_SRC, AspectRatio.IMG_SRC, AspectRatio(3, 2), AspectRatio(4, 3), AspectRatio(5, 3),
            AspectRatio(5, 4), AspectRatio(6, 4), AspectRatio(16, 9), AspectRatio(9, 16), AspectRatio(4, 6), AspectRatio(4, 5), AspectRatio(3, 5),
            AspectRatio(3, 4), AspectRatio(2, 3), AspectRatio(1, 1), AspectRatio(8, 3), AspectRatio(19, 10), AspectRatio(1, 1),
            AspectRatio(16, 9), AspectRatio(9, 16), AspectRatio(4, 5), AspectRatio(2, 3), AspectRatio(9, 16),
            AspectRatio(19, 10), AspectRatio(16, 9))

    /**
     * Row labels. The "\n" breaks two-word labels onto two lines in the row's TextView.
     */
    val mRatioTitleArray = arrayOf("Free", "Original", "3:2", "4:3", "5:3", "5:4", "6:4", "16:9", "9:16",
            "4:6", "4:5", "3:5", "3:4", "2:3", "Profile\npicture", "Facebook\nCover", "Facebook\nPost",
            "Twitter\nBackground", "Twitter\nPost", "Instagram\nStory", "Instagram\nPost", "PinInterest\nPost",
            "Snapchat\nPost", "Linkedin\nPost", "Youtube\nVideo")

    /**
     * NO_POSITION means no row is selected.
     */
    internal var selectedPosition = RecyclerView.NO_POSITION

    private lateinit var mIvBack: ImageView
    private lateinit var mIvForward: ImageView

    private lateinit var mLlFlip: LinearLayout
    private lateinit var mLlRotateLeft: LinearLayout
    private lateinit var mLlRotateRight: LinearLayout
    private lateinit var mCropview: CropIwaView

    private lateinit var saveLoadingIndicator: LinearLayout

    private lateinit var mRatioRecyclerView: RecyclerView

    private lateinit var mCustomCropPresenter: CustomCropPresenter
    private lateinit var mProgressDialog: ProgressDialog

    private var matrix: Matrix? = null

    /**
     * Opens the URI through the content resolver and decodes it, and use closes the stream
     * afterwards. If decoding yields null, the non-null declaration makes the assignment throw.
     * Both crop-complete listeners catch that, show a toast and finish.
     */
    private fun decodeUriToBitmap(uri: Uri): Bitmap {
        var bitmap: Bitmap = contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
        return bitmap
    }

    private fun getUri(bitmap: Bitmap): Uri? {
        var uri: Uri? = null
        var rootPath = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name) + "/"
        val rootDir = File(rootPath)
        // mkdirs runs only when the folder is missing, and an existing folder counts as success.
        val success = if (!rootDir.exists()) rootDir.mkdirs() else true
        if (success) {
            try {
                val file = File(rootPath, "CropBitmap" + ".jpg")
                val out = FileOutputStream(file)
                val bos = BufferedOutputStream(out)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
                bos.close()
                uri = Uri.fromFile(file)
                return uri
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return uri
    }

    /**
     * Inserts a new MediaStore image row named after the current time in milliseconds and writes
     * the bitmap into it as a quality-80 JPEG. Each call makes a new entry, so every flip,
     * rotation or ratio pick adds another image. From Q on, the row goes under Pictures and is
     * marked pending while it is written. Failures come back as a thrown IOException, never as a
     * null return.
     */
    private fun initImageSaving(context: Context, bitmap: Bitmap): Uri? {
        val relativeLocation = Environment.DIRECTORY_PICTURES

        val contentValues = ContentValues()
        contentValues.apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis().toString())
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }

        val resolver = context.contentResolver
        var uri: Uri? = null

        try {
            // insert may return null. The elvis chain turns that, a null output stream and a
            // failed compress each into an IOException, so all three reach the same cleanup.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            uri?.also {
                resolver.openOutputStream(it)?.use { outputStream ->
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)) {
                        throw IOException("Failed to save bitmap.")
                    }
                } ?: throw IOException("Failed to get output stream.")
            } ?: throw IOException("Failed to create new MediaStore record")
            return uri
        }
        catch (e: IOException) {
            // image creation in media store failed
            uri?.also { orphanUri ->
                // don't leave an orphan entry in the MediaStore
                resolver.delete(orphanUri, null, null)
            }
            // Rethrows after deleting the half-made row, so the caller sees the failure.
            throw IOException(e)
        }
        finally {
            // Runs after both the return and the rethrow. On success it publishes the row by
            // clearing IS_PENDING, reusing the same ContentValues, so name and type are written
            // again along with the flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                uri?.let { resolver.update(it, contentValues, null, null) }
            }
        }
    }

    /**
     * Replaces the default back action with a non-cancelable confirm dialog. super is not called,
     * so back never closes the screen without "Yes". The toolbar back icon routes here too.
     */
    override fun onBackPressed() {

        val alertBuilder = AlertDialog.Builder(this, R.style.AppTheme_CustomDialog)
        alertBuilder.setIcon(R.mipmap.ic_launcher)
        alertBuilder.setTitle("Exit")
        alertBuilder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog, id -> finish() })
                .setNegativeButton("No", DialogInterface.OnClickListener { dialog, id -> dialog.cancel() })
        alertBuilder.create().show()
    }

    /**
     * Set in onCreate from the display metrics. The adapter makes each row a quarter of this minus
     * 20 px. For example, 1080 px gives 250 px per row, so about four rows show at once.
     */
    internal var screenWidth: Int = 0

    /**
     * Order matters here: the layout is set before setIds looks up views, and screenWidth is read
     * before the adapter is attached. The whole body sits in one try. Any failure, including
     * CropBitmap never having been set, shows a toast and closes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(R.layout.activity_custom_crop)


            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            screenWidth = displaymetrics.widthPixels

            setIds()

            val interstitial_id = getString(R.string.admob_full_id)
            loadInterstitial(this, interstitial_id) {}

            var bitmapUri: Uri? = null
            // API 28 takes the MediaStore path, but its row gets no relative path or pending flag,
            // since initImageSaving adds those only from Q.
            bitmapUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                initImageSaving(this, CropBitmap)
            }
            else {
                getUri(CropBitmap)
            }
            mCropview.setImageUri(bitmapUri)
            // Starts with a fixed crop frame at the source image's ratio, the same as row 1.
            // selectedPosition stays NO_POSITION, so no row is highlighted yet.
            mCropview.configureOverlay().setDynamicCrop(false).apply()
            mCropview.configureOverlay().setAspectRatio(AspectRatio.IMG_SRC).apply()


            mRatioRecyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            mRatioRecyclerView!!.adapter = RatioAdapter()

            // The presenter gets this activity as its view, so its callbacks land in
            // showProgressDialog, dismissProgressDialog and openFinalActivity.
            mCustomCropPresenter = CustomCropPresenter(this)

            mIvBack.setOnClickListener {
                onBackPressed()
            }
            // saveLoadingIndicator is first looked up here, not in setIds. The error listener and
            // SaveTask touch it, so they rely on this click having run first.
            mIvForward.setOnClickListener(View.OnClickListener {
                try {
                    saveLoadingIndicator = findViewById(R.id.saveLoadingIndicator)
                    saveLoadingIndicator.setVisibility(View.VISIBLE)
                }
                catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                try {
                    // From API 30, the crop output goes to a new MediaStore row. Below that, it
                    // goes to a fixed file in the external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        var uri: Uri = initImageSaving(this, CropBitmap)!!
                        mCropview.crop(CropIwaSaveConfig.Builder(uri).setCompressFormat(Bitmap.CompressFormat.PNG).setQuality(100).build())
                        mCropview.setErrorListener {

                        }
                        // Takes the URI the view reports, logs it, then decodes it and passes the
                        // bitmap to saveImage. A decode failure shows a toast and finishes.
                        mCropview.setCropSaveCompleteListener { bitmapUri ->
                            uri = bitmapUri
                            Log.i("uriuriuri", " +" + bitmapUri)
                            try {
                                val newBitmap: Bitmap = decodeUriToBitmap(uri)
                                val intentKey = getString(R.string.text_image_path)
                                saveImage(newBitmap, intentKey)
                            }
                            catch (exception: Exception) {
                                Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
                                finish()
                            }
                        }
                    }
                    else {
                        val mImgUri: Uri = Uri.fromFile(File(Environment.getExternalStorageDirectory(), "CropPic.jpg"))
                        mCropview.crop(CropIwaSaveConfig.Builder(mImgUri).setCompressFormat(Bitmap.CompressFormat.PNG).setQuality(100).build())
                    }
                    // A failed crop hides the loading bar and says so, and the screen stays.
                    mCropview.setErrorListener {
                        saveLoadingIndicator.visibility = View.GONE
                        Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
                    }
                    // Decodes the cropped output from the reported URI and passes it to saveImage.
                    // A null URI fails the !!, and like a decode failure it ends in a toast and
                    // finish().
                    mCropview.setCropSaveCompleteListener { resultUri: Uri? ->
                        try {
                            val newBitmap: Bitmap = resultUri?.let { it -> decodeUriToBitmap(it) }!!
                            val intentKey = getString(R.string.text_image_path)
                            saveImage(newBitmap, intentKey)
                        }
                        catch (exception: Exception) {
                            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, "" + e.localizedMessage, Toast.LENGTH_LONG).show()
                    Log.i("uriuriuri", " " + e.localizedMessage)
                }
            })
            // Mirrors the image left to right by scaling x by -1 around the centre. For a 400 px
            // wide bitmap the pivot is 200, so x=0 maps to 400. CropBitmap is replaced, so later
            // flips and rotations stack on this result.
            mLlFlip.setOnClickListener(View.OnClickListener {
                val matrix = Matrix()
                matrix.postScale(-1f, 1f, CropBitmap.width / 2f, CropBitmap.height / 2f)
                CropBitmap = Bitmap.createBitmap(CropBitmap, 0, 0, CropBitmap.width, CropBitmap.height, matrix, true)
                var bitmapUri: Uri? = null
                bitmapUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    initImageSaving(this, CropBitmap)
                }
                else {
                    getUri(CropBitmap)
                }
                mCropview.setImageUri(bitmapUri)
                // Only dynamic crop is reset here. The aspect ratio and the highlighted row are
                // left as they were.
                mCropview.configureOverlay().setDynamicCrop(false).apply()

            })

            mLlRotateLeft.setOnClickListener(View.OnClickListener {
                val matrix: Matrix = Matrix()
                // Turns the image 90° counter-clockwise. createBitmap with a rotation swaps the
                // sides, so a 400x300 bitmap becomes 300x400.
                matrix.postRotate(-90f)
                CropBitmap = Bitmap.createBitmap(CropBitmap, 0, 0, CropBitmap.width, CropBitmap.height, matrix, true)
                var bitmapUri: Uri? = null
                bitmapUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    initImageSaving(this, CropBitmap)
                }
                else {
                    getUri(CropBitmap)
                }
                mCropview.setImageUri(bitmapUri)
                mCropview.configureOverlay().setDynamicCrop(false).apply()
            })

            mLlRotateRight.setOnClickListener(View.OnClickListener {
                val matrix: Matrix? = Matrix()
                // The clockwise counterpart of rotate-left, with the same side swap.
                matrix!!.postRotate(90f)
                CropBitmap = Bitmap.createBitmap(CropBitmap, 0, 0, CropBitmap.width, CropBitmap.height, matrix, true)
                var bitmapUri: Uri? = null
                bitmapUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    initImageSaving(this, CropBitmap)
                }
                else {
                    getUri(CropBitmap)
                }
                mCropview.setImageUri(bitmapUri)
                mCropview.configureOverlay().setDynamicCrop(false).apply()
            })
        } catch (exception: Exception) {
            Toast.makeText(this, "Something Went Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is only a hint to the runtime. CropBitmap stays reachable through the companion
        // object either way.
        System.gc()
    }

    /**
     * One row per entry of mRatioArray. Each row reads the thumbnail, label and ratio at its
     * adapter position.
     */
    inner class RatioAdapter internal constructor() : RecyclerView.Adapter<RatioAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return mRatioArray.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = layoutInflater.inflate(R.layout.ratio_row_layout, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            holder.rowlinearlayout.setLayoutParams(LinearLayout.LayoutParams(screenWidth / 4 - 20, ViewGroup.LayoutParams.MATCH_PARENT))

            holder.mRatioIcon.setImageResource(mCropThumbArray[holder.adapterPosition])
            holder.mRatioText.setText(mRatioTitleArray[holder.adapterPosition])

            holder.mRatioIcon.setOnClickListener {
                try {
                    // adapterPosition is NO_POSITION (-1) while the holder is detached or waiting
                    // on a layout pass, so clicks in that state do nothing.
                    if (holder.adapterPosition >= 0) {
                        // Reloads the current CropBitmap before applying the ratio, so on API 28
                        // and up each pick writes another MediaStore row.
                        var bitmapUri: Uri? = null
                        bitmapUri = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            initImageSaving(this@CustomCropActivity, CropBitmap)
                        }
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            initImageSaving(this@CustomCropActivity, CropBitmap)
                        }
                        else {
                            getUri(CropBitmap)
                        }
                        mCropview.setImageUri(bitmapUri)
                        // Row 0 ("Free") turns on dynamic crop without setting a ratio. Every
                        // other row turns it off and fixes that row's ratio.
                        if (holder.adapterPosition == 0) {
                            mCropview.configureOverlay().setDynamicCrop(true).apply()
                        } else {
                            mCropview.configureOverlay().setDynamicCrop(false).setAspectRatio(mRatioArray[holder.adapterPosition]).apply()
                        }
                        selectedPosition = holder.adapterPosition
                        // Rebinds every row, so the old highlight is cleared and the new one drawn
                        // by the check below.
                        notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this@CustomCropActivity, "" + e.localizedMessage, Toast.LENGTH_SHORT).show()
                }

            }

            // Compares the bound position with the clicked row and picks the primary colour and
            // orange border for it, black and plain border for the rest.
            if (selectedPosition == position) {
                // Resources come from the application singleton, and the !! throws if getInstance
                // returns null.
                holder.mRatioText.setTextColor(MyApplication.getInstance()?.resources!!.getColor(R.color.colorPrimary))
                holder.mRatioIcon.setColorFilter(MyApplication.getInstance()?.resources!!.getColor(R.color.colorPrimary))
                holder.mRatioIcon.setBackgroundDrawable(MyApplication.getInstance()?.resources!!.getDrawable(R.drawable.border_primary_orange))

            } else {
                holder.mRatioText.setTextColor(MyApplication.getInstance()?.resources!!.getColor(R.color.color_black))
                holder.mRatioIcon.setColorFilter(MyApplication.getInstance()?.resources!!.getColor(R.color.color_black))
                holder.mRatioIcon.setBackgroundDrawable(MyApplication.getInstance()?.resources!!.getDrawable(R.drawable.border_primary))

            }
        }

        /**
         * Looks up the three row views once, so binding doesn't search the layout again.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val mRatioIcon: ImageView
            internal val mRatioText: TextView
            internal val rowlinearlayout: LinearLayout

            init {
                mRatioIcon = itemView.findViewById(R.id.ratio_icon)
                mRatioText = itemView.findViewById(R.id.ratio_text)
                rowlinearlayout = itemView.findViewById(R.id.rowlinearlayout)
            }
        }
    }

    /**
     * Presenter callback. The lambda passed to showInterstitial opens FinalActivity with the path
     * under the text_image_path key and finishes, so back won't return here.
     */
    override fun openFinalActivity(path: String) {
        val interstitial_id = getString(R.string.admob_full_id)
        showInterstitial(this, interstitial_id) {
            val intent = Intent(this@CustomCropActivity, FinalActivity::class.java)
                    .putExtra(getString(R.string.text_image_path), path)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Runs SaveFinalBitmapTask on the bitmap. Its callback gets a path and navigates like
     * openFinalActivity, but under the caller's key; both callers pass text_image_path. Exceptions
     * from building or starting the task are only printed.
     */
    private fun saveImage(mBitmap: Bitmap, intentKey: String) {
        try {
            SaveFinalBitmapTask(this) { path ->
                val interstitial_id = getString(R.string.admob_full_id)
                showInterstitial(this, interstitial_id) {
                    val intent = Intent(this@CustomCropActivity, FinalActivity::class.java)
                    intent.putExtra(intentKey, path)
                    startActivity(intent)
                    finish()
                }
            }.execute(mBitmap)
        }
        catch (e: NullPointerException) {
            e.printStackTrace()
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Must run after setContentView, or the lookups find nothing. It also creates the
     * non-cancelable progress dialog that showProgressDialog reuses.
     */
    private fun setIds() {
        mCropview = findViewById(R.id.crop_view)
        mRatioRecyclerView = findViewById(R.id.ratio_recycler)
        mIvBack = findViewById(R.id.iv_back)
        mIvForward = findViewById(R.id.iv_forward)
        mLlFlip = findViewById(R.id.ll_flip)
        mLlRotateLeft = findViewById(R.id.ll_rotate_left)
        mLlRotateRight = findViewById(R.id.ll_rotate_right)

        mProgressDialog = ProgressDialog(this)
        mProgressDialog.setCancelable(false)
    }


    /**
     * Dismisses any dialog already showing first, so the new message replaces it rather than
     * stacking.
     */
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

    /**
     * Saves the bitmap as "FinalImage" through SaveUtils, then looks for FinalImage.png in the
     * private directory named after app_name. doInBackground always returns true, so whether
     * FinalActivity opens depends only on that file existing. If the file is missing, the
     * indicator is just hidden.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Bitmap, Void, Boolean>() {

        public override fun doInBackground(vararg params: Bitmap): Boolean? {
            SaveUtils(this@CustomCropActivity).saveImageToInternalStorage(params[0], "FinalImage")
            return true
        }

        public override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            if (aBoolean!!) {
                saveLoadingIndicator.setVisibility(View.GONE)
                val directory = getDir(getString(R.string.app_name), Context.MODE_PRIVATE)
                val finalImageFile = File(directory, "FinalImage.png")
                if (finalImageFile.exists()) {
                    val path = File(directory, "FinalImage.png").absolutePath
                    val intent = Intent(this@CustomCropActivity, FinalActivity::class.java).putExtra(getString(R.string.text_image_path), path)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance through the companion object. It must be set before this
         * activity starts, and flip and rotate replace it. Reading it unset throws, which onCreate
         * catches.
         */
        lateinit var CropBitmap: Bitmap
    }
}
