/*
 * Runs the photo-editing screen: the user's photo sits in mIvMain, a suit image is drawn as the
 * background of fl_suits, and jewellery stickers are ImageViews added to mFlStickers, each tagged
 * by category so that later picks of the same category can find them. The tab and pager pick a
 * category, and the overridden addSticker scales the chosen drawable and hands it to
 * addStickerToLayout. Sticker and image actions go through EditPresenter, which answers through
 * the open*Activity overrides. Their results come back in onActivityResult, keyed by the RC_
 * request codes. The main photo is shared through the companion's mMainBitmap and is written to
 * internal storage as "MyImage" plus myImageVal by SaveTask, then read back by RetrieveTask below
 * API 28. Undo moves the top sticker into sticker_list and redo rebuilds the newest entry, so
 * together they work as a stack.
 */
package com.telrania.jeweller.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.telrania.jeweller.CustomImagePickerComponents
import com.telrania.jeweller.Model.StickerModel
import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.JewelleryPagerAdapter
import com.telrania.jeweller.adapters.RvBgCategoryAdapter
import com.telrania.jeweller.adapters.RvBgSubCategoryAdapter
import com.telrania.jeweller.adapters.RvServerSuitAdapter
import com.telrania.jeweller.customViews.NewStickerView
import com.telrania.jeweller.network.model.BgModel
import com.telrania.jeweller.network.model.BgModelCategory
import com.telrania.jeweller.network.model.SuitModel
import com.telrania.jeweller.presenters.EditPresenter
import com.telrania.jeweller.utils.CheckNetworkStatus
import com.telrania.jeweller.utils.MultiTouchListener
import com.telrania.jeweller.utils.MyUtils
import com.telrania.jeweller.utils.NewMultiTouchListener
import com.telrania.jeweller.utils.ProgressDialog
import com.telrania.jeweller.utils.ResizeImage
import com.telrania.jeweller.utils.SaveUtils
import com.telrania.jeweller.utils.SizeUtils
import com.telrania.jeweller.view.fragments.EditFragment
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.model.Image
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_edit.*
import kotlinx.android.synthetic.main.dialog_album_select.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Implements EditPresenter.View so the presenter can report loaded data and ask for screens to be
 * opened, and EditFragment.Callback, which onAttachFragment registers on each EditFragment as it
 * attaches.
 */
class EditActivity : AppCompatActivity(), EditPresenter.View, EditFragment.Callback {

    /**
     * One drawable per tab, twelve in all; initViewPagers builds a custom tab view for each index,
     * and index 11 is the one the tab listener treats as the beauty tab.
     */
    private val mArrBtns = intArrayOf(
        R.drawable.btn_suits,
        R.drawable.btn_necklace,
        R.drawable.btn_hair_color,
        R.drawable.btn_earring,
        R.drawable.btn_nose_ring,
        R.drawable.btn_tikka,
        R.drawable.lipsbtn,
        R.drawable.eyebrow_btn,
        R.drawable.eye_lashes_btn,
        R.drawable.btn_crown,
        R.drawable.btn_bindi,
        R.drawable.btn_beauty
    )
    /**
     * Labels parallel to mArrBtns by index, handed to the pager adapter; sticker tags come
     * separately from getTag, so changing a label here does not change which stickers are matched.
     */
    private var mArrBtnsNames =
        arrayOf(
            "Suits",
            "Necklace",
            "Hairs",
            "EarRings",
            "NoseRings",
            "Tikka",
            "Lips",
            "EyeBrows",
            "Lashes",
            "Crown",
            "Bindhi",
            "Beauty"
        )
    private var stack_top: Int = 0
    /**
     * Stickers removed by undo, as StickerModel entries; redo rebuilds and removes the last entry,
     * so the newest undo is redone first.
     */
    private var sticker_list = ArrayList<StickerModel>()
    private     var mTempStickerView: NewStickerView? = null
    private  var newImageWidth: Int = 0
    private var newImageHeight:Int = 0

    /**
     * Written by setSuit and setSuitServer as display width over 850 and 0.72 times width over
     * 612; on a 1080-pixel-wide screen both come to about 1.27, because 0.72 times 850 is 612.
     */
    private var scaleY = 0f
    private var scaleX = 0f

    /**
     * Also set in the suit sizing methods: the width is 0.72 times the display width, truncated,
     * and the height is the display width, so 1080 gives 777 by 1080.
     */
    private var newcontainerwidth: Int = 0
    private var newcontainerheight:Int = 0

    private var newY : Float = 0.toFloat()
    private  var newX : Float = 0.toFloat()


    /**
     * The request codes tell the results apart in onActivityResult; REQUEST_CODE_CAMERA_PERMISSION
     * is used only for the permission request.
     */
    companion object {
        private const val RC_STICKER_PAINT_ACTIVITY = 2
        private const val RC_ERASE_CROP_ACTIVITY = 3
        private const val RC_ERASE_ACTIVITY = 4
        private const val REQUEST_CODE_OPEN_CAMERA = 5
        private const val REQUEST_CODE_CAMERA_PERMISSION = 6
        private const val RC_BEAUTY_ACTIVITY = 7
        // Kept in the companion object so it outlives a single activity instance; on API 28 and
        // up, onCreate reuses it when it is already set instead of reloading the image from disk.
        var mMainBitmap: Bitmap? = null

    }

    /**
     * Played by openView when a panel slides in; mBottomDown is played by closeView when a panel
     * is hidden.
     */
    private lateinit var mBottomUp: Animation

    private lateinit var mBottomDown: Animation

    private lateinit var mRvBgCategories: RecyclerView
    private lateinit var mRvServerSuits: RecyclerView
    private lateinit var mLlServerSuits: LinearLayout
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mFlAlpha: FrameLayout
    private lateinit var mFLRotation: FrameLayout
    private lateinit var mTvImageEditMode: TextView
    private lateinit var mIvMain: ImageView
    private lateinit var mRvBgSubCategories: RecyclerView

    /**
     * Both widths are replaced in onCreate: the category column gets a fifth of the display and
     * the background grid gets the rest, so 1080 pixels gives 216 and 864, and each background
     * cell gets 432.
     */
    private var mRvBackgroundCategoryWidth: Int = 200
    private var mDisplayWidth: Int = 0
    private var mDisplayHeight = 0

    /**
     * When true, the alpha bar changes mIvMain rather than the selected sticker; iv_princess
     * toggles it, and the enable and disable methods keep it in step.
     */
    private var mIsImageEditable = false
    private var mRvBackgroundWidth: Int = 300

    /**
     * myImageVal is the numeric suffix of the saved file name "MyImage" plus n. It is reset to 0
     * when a new photo arrives and raised by the merge OK button, and mLastImageVal mirrors it at
     * those points.
     */
    private var mLastImageVal: Int = 0
    private var myImageVal = 0

    private lateinit var mLlStickerMenu: LinearLayout
    /**
     * The selected sticker, which alpha, rotation, flip, delete, erase and paint all act on; it is
     * set to null once no stickers remain.
     */
    private var mImageStickerView: ImageView? = null

    /**
     * The button last highlighted by changeClickedImageColor, kept so the next call can return it
     * to the unfocused look.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null
    private var mFocusedColor = 0
    private var mTextFocusedColor = 0
    private var mDeFocusedColor = 0
    private lateinit var mTabLayout: TabLayout
    private lateinit var mViewPager: NonSwipeableViewPager

    private lateinit var mEditPresenter: EditPresenter
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var alertDialog: Dialog
    private lateinit var mJewellerPagerAdapter: JewelleryPagerAdapter
    /**
     * Stays 0 until autoScrollTab first runs, so the hint scroll plays once per activity instance.
     */
    private var mCount: Int = 0

    private lateinit var mrlMergeBar: RelativeLayout
    private lateinit var mIvMergeCancel: ImageView
    private lateinit var mIvMergeOk: ImageView

    private var mHandler: Handler? = null
    private var mItemWidth: Int = 0
    private var mItemHeight: Int = 0
    private lateinit var mLlVp: LinearLayout


    /**
     * Starts at 300 and is replaced in onCreate by half the height of image_suit_01; both setSuit
     * with a non-zero subTag and setSuitServer size the suit frame with it.
     */
    private var mSuitHeight = 300
    private var mSuitWidth: Int = 300
    /**
     * Display height minus the action bar height, because the dp term passed in is 0; a 2340-pixel
     * display with a 168-pixel bar gives 2172.
     */
    private var mLayoutHeight: Int = 0

    private var myUtils: MyUtils? = null

    private lateinit var mFlSave: FrameLayout

    /**
     * Loading indicator, shown in the onPreExecute of SaveTask and RetrieveTask and hidden again
     * when they finish.
     */
    private var mLlloadBarItem: LinearLayout? = null

    /**
     * A posId of 0 treats the bitmap as a suit: it becomes the fl_suits background and image edit
     * mode is turned on. Any other posId makes or reuses a sticker tagged by getTag(posId).
     * EarRings, Eyebrows and Lashes always get a new view, so several can coexist, while other
     * tags replace the bitmap of the existing sticker. Either way the result becomes
     * mImageStickerView, fully opaque, with rotation reset to 360.
     */
    @SuppressLint("ClickableViewAccessibility")
    private  fun addStickerToLayout(bitmap: Bitmap,posId:Int,subId:Int) {

        var isFound = false
        if(posId==0)
        {
            cs_alpha.visibility = VISIBLE
            setSuit(bitmap,subId)
            enableImageEditMode()
            myImageVal = 0
        }
        else
        {
            Log.e("bitmap height",bitmap.height.toString())
            Log.e("bitmap width", bitmap.width.toString())

            cs_alpha.visibility = VISIBLE
            closeView(mLlServerSuits)

            val stickerTag = getTag(posId)

            enableStickerTouch(stickerTag)
            // Highlights are cleared first so that only the sticker chosen below ends up with the
            // border.
            if (mFlStickers.childCount > 0) {
                for (i in 0 until mFlStickers.childCount) {
                    val stkr = mFlStickers.getChildAt(i) as ImageView
                    stkr.setBackgroundResource(0)
                }
                // reuse an existing sticker with the same tag instead of adding another one
                if (stickerTag != "EarRings" && stickerTag != "Eyebrows" && stickerTag != "Lashes") {
                    for (i in 0 until mFlStickers.childCount) {

                        // If several children share the tag, each gets the new bitmap and the last
                        // one in child order stays selected.
                        if (mFlStickers.getChildAt(i).tag == stickerTag) {
                            val stickerImg = mFlStickers.getChildAt(i) as ImageView
                            stickerImg.setImageBitmap(bitmap)
                            stickerImg.setBackgroundResource(R.drawable.shape_sticker_background)
                            mImageStickerView = stickerImg
                            isFound = true
                        }
                    }
                }
            }
            if (!isFound) {
                val stickerPic = ImageView(this)
                stickerPic.setImageBitmap(bitmap)
                stickerPic.setBackgroundResource(R.drawable.shape_sticker_background)
                // Selection happens on touch: the listener hands back the touched view, and
                // onStickerTouch makes it the selected sticker.
                stickerPic.setOnTouchListener(MultiTouchListener { view ->
                    onStickerTouch(view as ImageView)
                })
                stickerPic.setPadding(5, 5, 5, 5)
                stickerPic.tag = stickerTag
                // Sized to the bitmap and centred, so a new sticker first appears in the middle of
                // the frame until it is dragged.
                val layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
                layoutParams.gravity = Gravity.CENTER
                mFlStickers.addView(stickerPic, layoutParams)
                mImageStickerView = stickerPic

            }
            mLlStickerMenu.visibility = VISIBLE
            // Alpha 255 is fully opaque; copying it into imageAlpha keeps the bar and the sticker
            // in agreement.
            cs_alpha.progress = 255
            mImageStickerView!!.imageAlpha = cs_alpha.progress
            cs_rotation.curProcess = 360

            showSeekbars()
        }

    }

    /**
     * Handles a suit picked from the server list: the bitmap becomes the suit background through
     * setSuitServer and image edit mode is turned on. myImageVal returns to 0, so the next
     * SaveTask writes MyImage0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private  fun addStickerToLayoutServer(bitmap: Bitmap,xPos:Int,yPos:Int,width:Int,height:Int) {

        Log.e("xpos",xPos.toString())
        Log.e("ypos",yPos.toString())
        Log.e("width",width.toString())
        Log.e("height",height.toString())
            cs_alpha.visibility = VISIBLE
            setSuitServer(bitmap,xPos,yPos,width,height)
            enableImageEditMode()
            myImageVal = 0
    }





    /**
     * Starts the button mirrored on both axes and invisible, then animates back to normal, which
     * gives a flip-in each time edit mode is toggled.
     */
    private fun animateFab() {
        iv_princess.scaleX = -1f
        iv_princess.scaleY = -1f
        iv_princess.alpha = 0f
        iv_princess.animate().scaleX(1f).scaleY(1f).alpha(1f).start()
    }


    /**
     * Toggles rotationY between 0 and 180 over 250 ms; any angle other than 180 flips to 180.
     */
    private fun animateStickerFlip(){
        mImageStickerView?.animate()?.rotationY( if (mImageStickerView?.rotationY == 180f) 0f else 180f)
            ?.setDuration(250)
            ?.start()
    }

    /**
     * On the first call only, scrolls the tab strip to its right end after one second and back to
     * the left after two.
     */
    private fun autoScrollTab() {
        if (mCount == 0) {
            mCount = 1
            mTabLayout.postDelayed({ mTabLayout.fullScroll(View.FOCUS_RIGHT) }, 1000)
            mTabLayout.postDelayed({ mTabLayout.fullScroll(View.FOCUS_LEFT) }, 2000)
        }
    }

    /**
     * Returns the previous button to 0.8 scale with the unfocused colour, then highlights the new
     * one, animates it to 0.9 scale and remembers it for the next call.
     */
    private fun changeClickedImageColor(
        llPrev: LinearLayout,
        ivBtn: ImageView,
        tvBtnName: TextView
    ) {
        hideAll()
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        ivBtn.setBackgroundResource(R.drawable.focused_bg)
        ivBtn.setColorFilter(mFocusedColor)
        tvBtnName.setTextColor(mTextFocusedColor)
        ivBtn.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvBtnName.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        this.mLlPrev = llPrev
        this.mIvPrev = ivBtn
        this.mTvPrev = tvBtnName
    }

    private fun changeTabColor(selectedVal: Int) {
    }

    /**
     * Acts only on a visible view, so repeated calls do not replay the slide-down animation;
     * openView guards the same way for GONE views.
     */
    private fun closeView(view: View) {
        if (view.visibility == VISIBLE) {
            view.visibility = GONE
            view.startAnimation(mBottomDown)
        }
    }



    /**
     * Installs CustomImagePickerComponents in the picker's global holder before building the
     * config. The config allows several images, browsing by folder, no video, and returning
     * straight after a camera capture. Images already in images are passed back as selectedImages,
     * so earlier picks start checked.
     */
    private fun createConfig(): ImagePickerConfig {
        val returnAfterCapture = true
        val isSingleMode = false
        val folderMode = true
        val includeVideo = false
        val onlyVideo = false
        val isExclude = false
        ImagePickerComponentsHolder.setInternalComponent(CustomImagePickerComponents(this, true))
        return ImagePickerConfig {
            mode = if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
            isFolderMode = folderMode
            isIncludeVideo = includeVideo
            isOnlyVideo = onlyVideo
            if (!isExclude) selectedImages = images
        }

    }

    /**
     * File.createTempFile puts random digits between the prefix and ".jpg", so two photos taken in
     * the same second still get different files. If getExternalFilesDir returns null, the file
     * goes to the system temp directory instead.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date());
        val imageFileName = "IMG_${timeStamp}_"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )

        // Remember the file path so the camera result can be loaded later
        mImageFilePath =
            image.absolutePath.also {
                MyUtils.saveData(this,"TEMPIMAGEPATH",image.absolutePath)
            }
        return image
    }

    /**
     * Clears edit mode, hides the edit label, the erase button and the bars, then reselects
     * mImageStickerView so the alpha bar acts on a sticker again. Whenever stickers exist,
     * mImageStickerView must not be null here, because of the !!.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun disableImageEditMode() {
        if (mIsImageEditable) {
            mIsImageEditable = false
        }
        mTvImageEditMode.visibility = GONE
        iv_image_erase.visibility = GONE
        hideSeekbars()
        if (mFlStickers.childCount > 0) {
            onStickerTouch(mImageStickerView!!)
        }
    }

    /**
     * While edit mode is on, the alpha bar changes the main image instead of a sticker, and the
     * erase button erases the photo.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun enableImageEditMode() {
        mIsImageEditable = true
        mLlStickerMenu.visibility = GONE
        mTvImageEditMode.visibility = GONE
        iv_image_erase.visibility = VISIBLE
        // Removes every sticker's border so that no sticker looks selected while the photo itself
        // is being edited.
        for (i in 0 until mFlStickers.childCount) {
            val stkr = mFlStickers.getChildAt(i) as ImageView
            stkr.setBackgroundResource(0)
        }
        hideSeekbars()
        mFlAlpha.visibility = GONE
    }

    /**
     * Selects the stickers of the tab that was just opened. For EarRings every earring is passed
     * to onStickerTouch in child order; each call brings its view to the front, so the earrings
     * keep their order, move above the other stickers, and the last one ends up selected. For
     * other tags each child with a matching tag is selected and the sticker menu is shown.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun enableStickerTouch(stickerTag: String) {
        val earringStickers = ArrayList<ImageView>()
        if (mFlStickers.childCount > 0) {
            for (i in 0 until mFlStickers.childCount) {
                val stkr = mFlStickers.getChildAt(i) as ImageView
                stkr.setBackgroundResource(0)
            }
            if (stickerTag == "EarRings") {
                for (i in 0 until mFlStickers.childCount) {
                    if (mFlStickers.getChildAt(i).tag == stickerTag) {
                        earringStickers.add(mFlStickers.getChildAt(i) as ImageView)
                    }
                }
                if (earringStickers.size > 0) {
                    for (i in earringStickers.indices) {
                        onStickerTouch(earringStickers[i])
                    }
                }
            } else {
                for (i in 0 until mFlStickers.childCount) {
                    if (mFlStickers.getChildAt(i).tag == stickerTag) {
                        mLlStickerMenu.visibility = VISIBLE
                        onStickerTouch(mFlStickers.getChildAt(i) as ImageView)
                    }
                }
            }
        }
    }

    /**
     * Renders the mFlSave view into a bitmap through MyUtils. If that throws, it returns the bare
     * mMainBitmap instead, which must then be non-null.
     */
    private   fun getBitmap(): Bitmap {
        return try {
            MyUtils(this).loadBitmapFromView(mFlSave)
        }
        catch (e:Exception)
        {
            mMainBitmap!!
        }
    }

    /**
     * Gives the tag stored on each sticker view for a pager position; addStickerToLayout and
     * onPageSelected both use it, so stickers can be matched to their tab. Positions 11 and above
     * all map to "str".
     */
    private   fun getTag(i:Int):String
    {
        return when(i)
        {
            0 -> "Suits"
            1 -> "Necklace"
            2 -> "hair"
            3 -> "EarRings"
            4 -> "NoseRing"
            5 -> "Tikka"
            6 -> "Lips"
            7 -> "Eyebrows"
            8 -> "Lashes"
            9 -> "Bindhi"
            10 -> "Crown"
            else -> "str"

        }

    }

    /**
     * Slides away both server panels, hides the alpha bar, the rotation frame and the sticker
     * menu, and leaves mIvMain and the stickers untouched.
     */
    private  fun hideAll() {
        closeView(mLlServerSuits)
        cs_alpha.visibility = GONE
        fl_rotation.visibility= GONE
        closeView(ll_server_background)
        mLlStickerMenu.visibility = GONE

        hideSeekbars()
    }

    private  fun hideSeekbars() {
        mFlAlpha.visibility = GONE
        mFLRotation.visibility = GONE
    }

    /**
     * Needs mJewellerPagerAdapter from setPagerAdapter first. setupWithViewPager creates the tabs
     * from the adapter, and each tab then gets the adapter's custom view; getTabAt returns null
     * for any index the adapter has no page for, so such tabs are skipped.
     */
    private  fun initViewPagers() {
        mLlVp = ll_view_pager
        mViewPager = findViewById(R.id.viewPager)
        mTabLayout = findViewById(R.id.tablayout)
        mViewPager.adapter = mJewellerPagerAdapter
        mTabLayout.setupWithViewPager(mViewPager)
        mTabLayout.setTabIndicatorFullWidth(true)
        mTabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        mTabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        for (i in mArrBtns.indices) {
            mTabLayout.getTabAt(i)?.customView = mJewellerPagerAdapter.getTabView(i)
        }
        changeTabColor(0)
    }

    /**
     * Rejects paths whose last three characters are "gif" in any case, then checks the decoded
     * size. A path shorter than three characters throws here, and the picker callback catches
     * that.
     */
    private fun isImageSupported(fn: String): Boolean {
        val end = fn.substring(fn.length - 3)
        if (end.equals("gif", true)) return false

        // If it's not a GIF, decode the file to ensure the data is valid.
        val options = BitmapFactory.Options()
        BitmapFactory.decodeFile(fn, options)
        // A file BitmapFactory cannot decode leaves the out sizes non-positive, so the check
        // fails.
        return options.outWidth > 0 && options.outHeight > 0
    }

    /**
     * True only when every permission in the array is granted; an empty array gives true.
     */
    private fun isPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    this@EditActivity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Writes mMainBitmap in the background under the current myImageVal and returns without
     * waiting for the write to finish.
     */
    private fun onMyImageSave() {
        SaveTask().execute(mMainBitmap)
    }

    /**
     * Removes the selected sticker and then selects the topmost remaining child, giving it the
     * border. When no sticker remains, the selection is cleared and the menu and alpha bar are
     * hidden. The tag is read before the view is removed so that the remaining earrings can still
     * be found.
     */
    private fun onStickerDeleteClick() {
        if (mFlStickers.childCount > 0) {
            val sticker_tag = mImageStickerView?.tag as String

            if (mImageStickerView != null) {
                mFlStickers.removeView(mImageStickerView)
                mImageStickerView=null
                mLlStickerMenu.visibility = GONE
            }
            // Touching each remaining earring brings it to the front, so the top child chosen
            // below is an earring whenever any earring is left.
            if (sticker_tag == "EarRings") {
                val earringStickers = ArrayList<ImageView>()
                for (i in 0 until mFlStickers.childCount) {
                    if (mFlStickers.getChildAt(i).tag == sticker_tag) {
                        earringStickers.add(mFlStickers.getChildAt(i) as ImageView)
                    }
                }
                if (earringStickers.size > 0) {
                    for (i in earringStickers.indices) {
                        onStickerTouch(earringStickers[i])
                    }
                }
            }
            for (i in 0 until mFlStickers.childCount) {
                val stkr = mFlStickers.getChildAt(i) as ImageView
                stkr.setBackgroundResource(0)
            }
            if (mFlStickers.childCount > 0) {
                mImageStickerView = mFlStickers.getChildAt(mFlStickers.childCount - 1) as ImageView
                mImageStickerView!!.setBackgroundResource(R.drawable.shape_sticker_background)
            }else{
                mImageStickerView = null
                hideSeekbars()
            }
            mLlStickerMenu.visibility = VISIBLE
        }

        // Runs after the block above, so when the last sticker was just removed, the menu that
        // block showed is hidden again.
        if (mFlStickers.childCount <= 0) {
            Log.e("visible","Gone")
            mLlStickerMenu.visibility = GONE
            cs_alpha.visibility= GONE
        }
    }

    /**
     * Passes the selected sticker's current bitmap to the presenter. onActivityResult writes an
     * erase-crop or paint result into whatever mImageStickerView is when that result arrives.
     */
    private fun onStickerEraseClick() {
        if (mImageStickerView != null) {
            // Every sticker in this class gets its image through setImageBitmap, which is why its
            // drawable is cast to BitmapDrawable.
            val currentBitmap: Bitmap? = (mImageStickerView!!.drawable as BitmapDrawable).bitmap
            if (currentBitmap != null) {
                mEditPresenter.onEraseClick(
                    currentBitmap,
                    this@EditActivity
                )
            }
        }
    }

    private fun onStickerPaintClick() {
        if (mImageStickerView != null) {
            val currentBitmap: Bitmap? = (mImageStickerView!!.drawable as BitmapDrawable).bitmap
            if (currentBitmap != null) {
                mEditPresenter.onPaintClick(
                    currentBitmap,
                    this@EditActivity
                )
            }
        }
    }

    /**
     * Makes v the selected sticker, clears every other border and brings v to the front, so it
     * becomes the last child. The last child is the one undo removes and the one delete falls back
     * to. The alpha bar is then set from the sticker's own alpha so it shows that sticker's value.
     */
    private fun onStickerTouch(v: ImageView) {
        mImageStickerView = v
        for (i in 0 until mFlStickers.childCount) {
            val stickers = mFlStickers.getChildAt(i) as ImageView
            stickers.setBackgroundResource(0)
        }
        v.setBackgroundResource(R.drawable.shape_sticker_background)
        v.bringToFront()
        showSeekbars()
        mLlStickerMenu.visibility = VISIBLE
        cs_alpha.progress = mImageStickerView!!.imageAlpha
    }

    /**
     * NewMultiTouchListener on mIvMain reports a value, and writing it to zoom lets the zoom bar's
     * listener scale the image, so gestures and the bar stay in step.
     */
    private fun onTouchProgress(progress:Int)
    {
        Log.e("Controll","onTouchProgress"+progress)
        zoom.progress = progress

    }

    /**
     * Set by createImageFile; the camera result is read from the stored TEMPIMAGEPATH value
     * instead, as the comment in onActivityResult explains.
     */
    private var mImageFilePath: String? = null
    /**
     * Does nothing if no activity can handle ACTION_IMAGE_CAPTURE. The photo is written to a
     * FileProvider URI, and getUriForFile throws unless that authority matches a provider declared
     * for the app; the general catch then shows the message. openDialogBox must have run first,
     * because alertDialog is lateinit, and the dialog is dismissed only when the camera is
     * actually launched.
     */
    private fun openCameraIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                try {
                    // Create the File where the photo should go
                    val photoFile: File? = createImageFile()
                    // Continue only if the File was successfully created
                    photoFile?.also {
                        val photoURI: Uri = FileProvider.getUriForFile(
                            this,
                            "com.telrania.jeweller.provider",
                            it

                        )
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                        if(alertDialog.isShowing){
                            alertDialog.dismiss()
                        }
                        startActivityForResult(takePictureIntent, REQUEST_CODE_OPEN_CAMERA)
                    }
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    showPopUp("Failed to launch camera")
                } catch (e: Exception) {
                    showPopUp("Failed ${e.message}")
                }
            }
        }
    }

    /**
     * Builds a new Dialog on every call and stores it in alertDialog for openCameraIntent to
     * dismiss. Without camera permission, a press only asks for it and does not open the camera.
     * The gallery button closes the dialog right after starting the picker.
     */
    private fun openDialogBox() {
        alertDialog = Dialog(this)
        alertDialog.setCancelable(true)
        alertDialog.setContentView(R.layout.dialog_album_select)

        alertDialog.dialog_fab_camera.setOnClickListener {
            if (isPermissionsGranted(arrayOf(Manifest.permission.CAMERA)))
                openCameraIntent()
            else
                requestForPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
        }
        alertDialog.dialog_fab_gallery.setOnClickListener {
            openGallery()
            alertDialog.dismiss()
        }

        alertDialog.show()

    }


    private fun openGallery() {
        imagePickerLauncher.launch(createConfig())
    }

    /**
     * Holds the latest picker results; createConfig passes them back so those images start checked
     * on the next pick.
     */
    val images = ArrayList<Image>()
    /**
     * Registered as a property initializer, because the activity result API needs registration
     * before the activity starts. Each picked image is loaded in turn, so with several picks each
     * one replaces mMainBitmap and the last supported one stays on screen. A SaveTask runs for
     * each, all writing MyImage0. OutOfMemoryError is an Error, not an Exception, so it needs its
     * own catch.
     */
    private val imagePickerLauncher =
        registerImagePicker { items ->
            images.clear()
            images.addAll(items)
            for (image in images) {
                try {
                    if (isImageSupported(image.path)) {
                        mMainBitmap = ResizeImage(this).getBitmap(image.path, mDisplayWidth)
                        myImageVal = 0
                        mLastImageVal = myImageVal
                        mIvMain.setImageBitmap(mMainBitmap)
                        SaveTask().execute(mMainBitmap)
                    } else {
                        showPopUp("Unsupported image")
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                    Toast.makeText(this,"" + e.localizedMessage,Toast.LENGTH_SHORT).show()
                } catch (e:OutOfMemoryError){
                    e.printStackTrace()
                    Toast.makeText(this,"" + e.localizedMessage,Toast.LENGTH_SHORT).show()
                }
            }

        }

    private fun openView(view: View) {
        if (view.visibility == GONE) {
            view.visibility = VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    private fun requestForPermissions(permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this@EditActivity, permissions, requestCode)
    }

    /**
     * Puts a background chosen from the server list behind whatever mFlSave draws.
     */
    private fun setBackground(bitmap: Bitmap) {
        mFlSave.background = BitmapDrawable(resources, bitmap)
    }

    /**
     * Must run before initViewPagers, which installs this adapter on the pager.
     */
    private fun setPagerAdapter() {
        mJewellerPagerAdapter = JewelleryPagerAdapter(
            supportFragmentManager,
            this@EditActivity,
            mArrBtns,
            mArrBtnsNames,
            mItemHeight,
            mItemHeight
        )
    }

    /**
     * With subTag 0, fl_save and fl_container take the bitmap's own size; otherwise they take
     * mDisplayWidth by mSuitHeight, so a 1080-wide screen with a 700-high suit gives a 1080 by 700
     * frame. The layout params classes follow each view's parent layout. Only the subTag 0 branch
     * returns early on a null bitmap.
     */
    private  fun setSuit(bitmap: Bitmap?,subTag:Int) {

        if(subTag==0)
        {
            if (bitmap == null) {
                return
            }
            scaleY = mDisplayWidth / 850f
            scaleX = 0.72f *mDisplayWidth/ 612

            newcontainerwidth = (0.72f *mDisplayWidth).toInt()
            newcontainerheight = mDisplayWidth

            val layoutParams = FrameLayout.LayoutParams(
                bitmap.width,
                bitmap.height
            )

            layoutParams.gravity = Gravity.CENTER
            fl_save.layoutParams = layoutParams

            //Full size of the container
            val layoutParams1 = RelativeLayout.LayoutParams(
                bitmap.width,
                bitmap.height
            )
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            fl_container.layoutParams = layoutParams1

            fl_suits.background = BitmapDrawable(resources, bitmap)
        }
        else
        {
            scaleY = mDisplayWidth / 850f
            scaleX = 0.72f * mDisplayWidth/ 612

            newcontainerwidth = (0.72f *mDisplayWidth).toInt()
            newcontainerheight = mDisplayWidth

            val layoutParams = FrameLayout.LayoutParams(
                mDisplayWidth,
                mSuitHeight
            )

            layoutParams.gravity = Gravity.CENTER
            fl_save.layoutParams = layoutParams

            //Full size of the container
            val layoutParams1 = RelativeLayout.LayoutParams(
                mDisplayWidth,
                mSuitHeight
            )
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            fl_container.layoutParams = layoutParams1

            fl_suits.background = BitmapDrawable(resources, bitmap)
        }
    }

    /**
     * Sizes the frame like setSuit with a non-zero subTag, mDisplayWidth by mSuitHeight, so a
     * server suit fills the same frame as the local suit.
     */
    private  fun setSuitServer(bitmap: Bitmap,xPos:Int,yPos:Int,width:Int,height:Int) {

            scaleY = mDisplayWidth / 850f
            scaleX = 0.72f * mDisplayWidth/ 612

            newcontainerwidth = (0.72f *mDisplayWidth).toInt()
            newcontainerheight = mDisplayWidth

            val layoutParams = FrameLayout.LayoutParams(
                mDisplayWidth,
                mSuitHeight
            )

            layoutParams.gravity = Gravity.CENTER
            fl_save.layoutParams = layoutParams

            //Full size of the container
            val layoutParams1 = RelativeLayout.LayoutParams(
                mDisplayWidth,
                mSuitHeight
            )
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            fl_container.layoutParams = layoutParams1

            fl_suits.background = BitmapDrawable(resources, bitmap)
    }

    private  fun showSeekbars() {
        mFlAlpha.visibility = GONE
        mFLRotation.visibility = GONE
    }

    /**
     * Leaves image edit mode first so the alpha bar targets the sticker. A drawable up to 300
     * pixels wide is stretched to 300 by 300 without keeping its aspect ratio; a wider one is
     * halved, so 800 by 1000 becomes 400 by 500.
     */
    override fun addSticker(resId:Int,posId:Int,subId: Int) {
        disableImageEditMode()
        // small stickers are scaled up to 300x300, larger ones are halved
        var stickerBitmap = BitmapFactory.decodeResource(resources, resId)

        var scaledSticker : Bitmap
        if(stickerBitmap.width<=300){
            scaledSticker= Bitmap.createScaledBitmap(stickerBitmap,300,300,false)
        }else {
            scaledSticker= Bitmap.createScaledBitmap(stickerBitmap, stickerBitmap.width/2,stickerBitmap.height/2,false)
        }
        addStickerToLayout(scaledSticker,posId,subId)
    }

    /**
     * Asks the presenter for suits only when CheckNetworkStatus reports a network; the result
     * arrives in onSuitLoaded.
     */
    override fun callServerSuits() {

        if(CheckNetworkStatus().isNetworkAvailable(this))
        {
            mEditPresenter.getSuits()
        }
        else
        {
            showPopUp("please enable Internet for more suits")
        }

    }



    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) mProgressDialog.dismiss()
    }

    /**
     * Each request code is checked on its own, and only an OK result is used. Beauty and erase
     * results replace the main photo, while paint and erase-crop results replace the selected
     * sticker's bitmap. The image path is read from an extra whose key is a string resource shared
     * with the launched activities.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A beauty result resets the tab strip and pager to the first page whether or not data
        // came back, and a new photo is also saved in the background.
        if (requestCode == RC_BEAUTY_ACTIVITY && resultCode == RESULT_OK) {
            if (data != null) {
                mMainBitmap = BitmapFactory.decodeFile(data.getStringExtra(getString(R.string.text_image_path)))
                mIvMain.setImageBitmap(mMainBitmap)
                findViewById<TabLayout>(R.id.tablayout).setScrollPosition(0,0f,true)
                findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0)
                SaveTask().execute(mMainBitmap)
            } else {
                findViewById<TabLayout>(R.id.tablayout).setScrollPosition(0,0f,true)
                findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(0)
            }
        }
        if (requestCode == RC_STICKER_PAINT_ACTIVITY && resultCode == RESULT_OK) {
            if (data != null) {
                mImageStickerView?.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra(getString(R.string.text_image_path))))
            }
        }
        if (requestCode == RC_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK) {
            if (data != null) {
                mImageStickerView?.setImageBitmap(
                    BitmapFactory.decodeFile(
                        data.getStringExtra(
                            getString(R.string.text_image_path)
                        )
                    )
                )
            }
        }
        if (requestCode == RC_ERASE_ACTIVITY && resultCode == RESULT_OK) {
            if (data != null) {
                Log.i("erased","onactivityresult")
                mMainBitmap = BitmapFactory.decodeFile(data.getStringExtra(getString(R.string.text_image_path)))
                mIvMain.setImageBitmap(null)
                mIvMain.setImageBitmap(mMainBitmap)
            }
        }
        try {
            // The camera path is read back from stored data rather than mImageFilePath, because
            // the activity may have been recreated while the camera was in front. myImageVal is
            // reset to 0, as for a gallery pick, so the photo is saved as "MyImage0", the name a
            // recreated activity loads. Any exception in this block shows "Unsupported image".
            if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == RESULT_OK) {

                if(MyUtils.loadData(this,"TEMPIMAGEPATH")!=null) {
                    val path = MyUtils.loadData(this, "TEMPIMAGEPATH")
                    var loadedbitmap = BitmapFactory.decodeFile(path);
                    val resizedBitmap = ResizeImage(this@EditActivity).getResizedBitmap(loadedbitmap, mDisplayWidth);
                    this.myImageVal = 0
                    mMainBitmap = resizedBitmap


                    mLastImageVal = myImageVal
                    mIvMain.setImageBitmap(mMainBitmap)
                    SaveTask().execute(mMainBitmap)
                }
            }
        }
        catch (e:Exception)
        {
            showPopUp("Unsupported image")
        }
    }

    /**
     * Registers this activity as the callback on every EditFragment as it attaches, including
     * fragments the fragment manager recreates.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is EditFragment) {
            fragment.setCallback(this@EditActivity)
        }
    }

    /**
     * With the suits panel hidden, asks for confirmation in a dialog that cannot be cancelled by
     * tapping outside; otherwise the press only hides the suits panel, with no animation.
     */
    override fun onBackPressed() {
        if (mLlServerSuits.visibility == GONE) {

            val builder = AlertDialog.Builder(this, R.style.AppTheme_CustomDialog).apply {setIcon(R.mipmap.ic_launcher)
                setTitle("Exit")
                setMessage("Do you really want to exit?").setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->
                        finish()
                    }
                    .setNegativeButton(
                        "No"
                    ) { dialog, id ->
                        dialog.cancel()
                    }
            }
            //Creating dialog box
            builder.create().show()
        } else {
            mLlServerSuits.visibility = GONE
        }
    }

    /**
     * Loads the backgrounds of the first category at once, then lists the categories; tapping one
     * loads its backgrounds. The list must be non-empty and its first refcode numeric, or this
     * throws.
     */
    override fun onBgCategoryLoaded(bgModel: BgModelCategory) {

        var id = Integer.parseInt((bgModel.getList()?.get(0) as BgModelCategory.Categories).refcode)
        mEditPresenter.getBackgrounds(id,false)
        mRvBgCategories.adapter = RvBgCategoryAdapter(this@EditActivity,mRvBackgroundCategoryWidth,bgModel,object : RvBgCategoryAdapter.OnClickListener {
            override fun onClick(refcode:Int) {

                mEditPresenter.getBackgrounds(refcode,true)
            }

        })
    }

    /**
     * Slides in the background panel with a two-column staggered grid, replacing the
     * GridLayoutManager set in onCreate. Each cell is half of mRvBackgroundWidth wide. A tap sets
     * the background and closes the panel, and a failure keeps the panel open; both dismiss the
     * progress dialog.
     */
    override fun onBgLoaded(bgModel: BgModel) {
        openView(ll_server_background)
        mRvBgSubCategories.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRvBgSubCategories.adapter =RvBgSubCategoryAdapter(this,
            layoutInflater,
            bgModel,
            mRvBackgroundWidth / 2,
            object : RvBgSubCategoryAdapter.OnClickListener{
                override fun onClick(bg: Bitmap) {

                    setBackground(bg)
                    closeView(ll_server_background)
                    dismissProgressDialog()
                }

                override fun loadingFailed() {
                    showPopUp("ImageLoadingFailed")
                    openView(ll_server_background)
                    dismissProgressDialog()
                }

                override fun showProgressDialog() {
                    this@EditActivity.showProgressDialog("Loading Image...")
                }

            })
    }

    /**
     * Views are bound before the pager is built, and the display width is read before anything
     * that sizes from it. The presenter is created only after the image is restored, so nothing
     * above may use it. mSuitHeight must be set before the initial suit is added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_edit)

        mFocusedColor = ContextCompat.getColor(this@EditActivity, R.color.colorFocused)
        mTextFocusedColor = ContextCompat.getColor(this@EditActivity, R.color.colorPrimaryDark)
        mDeFocusedColor = ContextCompat.getColor(this@EditActivity, R.color.colorDeFocused)

        // Screen width drives the sticker frame, the suit sizing and the panel widths.
        mDisplayWidth = this.resources.displayMetrics.widthPixels
        mDisplayHeight = this.resources.displayMetrics.heightPixels

        mLlloadBarItem = findViewById(R.id.ll_loadbar)

        mRvBgSubCategories = rv_bg_sub_categories
        mRvBgCategories = rv_bg_categories
        mRvServerSuits = rv_server_suits
        mLlServerSuits = ll_server_suits
        mFlStickers = fl_stickers
        mFlAlpha = fl_alpha
        mFLRotation = fl_rotation
        mLlStickerMenu = ll_sticker_menu
        mTvImageEditMode = tv_image_edit_mode
        mIvMain = iv_main
        mIvMain.setOnTouchListener(NewMultiTouchListener { offsetVal ->
            onTouchProgress(offsetVal)
        })
        mFlSave = fl_save
        mrlMergeBar = rl_merge_bar
        mIvMergeCancel = iv_merge_cancel
        mIvMergeOk = iv_merge_ok
        mBottomUp = AnimationUtils.loadAnimation(this@EditActivity, R.anim.bottom_up)
        mBottomDown = AnimationUtils.loadAnimation(this@EditActivity, R.anim.bottom_down)
        mRvBackgroundCategoryWidth = mDisplayWidth / 5
        mRvBackgroundWidth = mDisplayWidth - mRvBackgroundCategoryWidth

        myUtils = MyUtils(this@EditActivity)

        mRvBgCategories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvBgSubCategories.layoutManager = GridLayoutManager(this, 2)
        mItemHeight = SizeUtils.convertDpToPx(80, this@EditActivity)
        mItemWidth = mDisplayWidth / 5

        setPagerAdapter()
        initViewPagers()




        // From API 28 the photo comes from the shared mMainBitmap or, when that is null, from the
        // stored camera path; older versions read the saved "MyImage" file through RetrieveTask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(mMainBitmap==null) {
                val path = MyUtils.loadData(this, "TEMPIMAGEPATH")
                mMainBitmap = ResizeImage(this@EditActivity).getBitmap(path, mDisplayWidth)
                mIvMain.setImageBitmap(mMainBitmap)
            }else {
                mLlloadBarItem!!.visibility = GONE
                mLayoutHeight =
                    mDisplayHeight - (SizeUtils.convertDpToPx(
                        0,
                        this@EditActivity
                    ) + SizeUtils.getActionBarHeight(this@EditActivity))
                mLlloadBarItem!!.visibility = GONE

                if (myImageVal == 0) {
                    mIvMain.setImageBitmap(mMainBitmap)
                    mIvMain.imageAlpha = 255
                } else {
                    setSuit(mMainBitmap!!, 0)
                }
            }

        } else {
            // RetrieveTask loads "MyImage" plus myImageVal, which is 0 in a new instance.
            RetrieveTask().execute("MyImage0")
        }

        // The background categories are requested at once; the result arrives in
        // onBgCategoryLoaded.
        mEditPresenter = EditPresenter(this@EditActivity)
        mProgressDialog = ProgressDialog(this@EditActivity).apply { setCancelable(false) }
        mEditPresenter.getBackgroundCategories()

        showSeekbars()
        mHandler = Handler()
        // The screen opens in image edit mode, so the alpha bar first changes the photo.
        enableImageEditMode()

        // Flips the flag, then calls the matching mode method, which sets the flag to the same
        // value again.
        iv_princess.setOnClickListener {
            mIsImageEditable = !mIsImageEditable
            animateFab()
            if (mIsImageEditable) {
                enableImageEditMode()
            } else {
                disableImageEditMode()
            }
        }

        Log.e("Image Scale", "" + mIvMain.scaleX)

        zoom.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progressVal : Int, fromUser: Boolean) {

                // Scale is progress over 10 plus 0.6: 0 gives 0.6, 4 gives 1.0 and 14 gives 2.0.
                mIvMain.scaleX = (progressVal.toFloat()/10)+0.6f
                mIvMain.scaleY = (progressVal.toFloat()/10)+0.6f

                    Log.e("ScaleX",""+progressVal.toFloat()/10)

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        iv_background_back.setOnClickListener { closeView(ll_server_background) }
        iv_suit_back.setOnClickListener {  closeView(mLlServerSuits) }
        // The erase button needs mMainBitmap to be set, because of the !!.
        iv_image_erase.setOnClickListener { mEditPresenter.onImageEraseClick(mMainBitmap!!,this@EditActivity) }
                iv_sticker_delete_edit.setOnClickListener { onStickerDeleteClick() }
                iv_sticker_flip_edit.setOnClickListener { animateStickerFlip() }
                iv_sticker_paint_edit.setOnClickListener { onStickerPaintClick() }
                iv_sticker_erase_edit.setOnClickListener { onStickerEraseClick() }

        // With stickers present, each press removes only the selected sticker through
        // onStickerDeleteClick; only when none remain does it clear the suit background from
        // fl_suits.
        iv_deleteall.setOnClickListener {
            if(fl_stickers.childCount>0)
            {
                onStickerDeleteClick()
            }
            else
            {
                fl_suits.background = null
                mLlStickerMenu.visibility = View.GONE

            }
        }

        iv_gallery.setOnClickListener { openDialogBox() }
        // The top child is the selected sticker (see onStickerTouch). Its bitmap, position, alpha,
        // rotation, scale and tag are pushed onto sticker_list so redo can rebuild it. The sticker
        // left on top becomes the selected one.
        iv_undo.setOnClickListener {

            if(fl_stickers.childCount>0)
            {
                val removedSticker = fl_stickers.getChildAt(fl_stickers.childCount-1) as ImageView

                var sticker_tag = removedSticker.tag as String

                sticker_list.add(StickerModel((removedSticker.drawable as BitmapDrawable).bitmap,
                    removedSticker.x,
                    removedSticker.y,
                    "st",
                    sticker_tag,
                    removedSticker.imageAlpha,
                    removedSticker.rotation,
                    removedSticker.scaleX,
                    removedSticker.scaleY))

                fl_stickers.removeViewAt(fl_stickers.childCount-1)

                Log.e("sickerx",""+removedSticker.x)
                Log.e("sickery",""+removedSticker.y)

                if (fl_stickers.childCount > 0) {
                    this.mImageStickerView = (fl_stickers.getChildAt(fl_stickers.childCount - 1) as ImageView).apply { setBackgroundResource(R.drawable.shape_sticker_background) }
                }else{
                    this.mImageStickerView = null
                    mLlStickerMenu.visibility = GONE
                }
            }
            else
            {
                showPopUp("No Extra Undo!")
            }
        }

        // Rebuilds the newest undone sticker with its bitmap, tag, position, scale, alpha and
        // rotation. The position is set through x and y rather than gravity, so the sticker
        // returns to where it was. addView appends it, so it lands on top and becomes selected.
        // The entry is removed only after the view has been added.
        iv_redo.setOnClickListener {


            if(sticker_list.size>0)
            {

                val sticker_details = sticker_list.get(sticker_list.size-1)

                var redoImage = ImageView(this)

                redoImage.setImageBitmap(sticker_details.bitmap)

                redoImage.tag = sticker_details.tag

                redoImage.x=sticker_details.x
                redoImage.y=sticker_details.y

                redoImage.scaleX = sticker_details.scalex
                redoImage.scaleY = sticker_details.scaley


                for (i in 0 until fl_stickers.childCount) {
                    val stickers = fl_stickers.getChildAt(i) as ImageView
                    stickers.setBackgroundResource(0)
                }

                redoImage.setOnTouchListener(MultiTouchListener { view ->
                    onStickerTouch(view as ImageView)
                })


                redoImage.setBackgroundResource(R.drawable.shape_sticker_background)

                redoImage.setPadding(5, 5, 5, 5)

                mLlStickerMenu.visibility= VISIBLE

                mImageStickerView = redoImage

                // The alpha goes through cs_alpha first, so the bar shows the restored sticker's
                // value.
                cs_alpha.progress = sticker_details.alpha

                redoImage.imageAlpha = cs_alpha.progress

                redoImage.rotation = sticker_details.rotation

                val layoutParams = FrameLayout.LayoutParams(sticker_details.bitmap.width, sticker_details.bitmap.height)
                fl_stickers.addView(redoImage, layoutParams)

                sticker_list.removeAt(sticker_list.size-1)

                showSeekbars()

            }
            else
            {
                showPopUp("No Extra Redo!")
            }
        }



        // Borders are cleared before the frame is rendered, so the selection outline does not
        // appear in the bitmap passed to the presenter.
        iv_next.setOnClickListener {
            hideAll()
            for (i in 0 until fl_stickers.childCount) {
                val stickers = fl_stickers.getChildAt(i) as ImageView
                stickers.setBackgroundResource(0)
            }

            mEditPresenter.onNextClick(getBitmap(), this@EditActivity)
        }

        // Cancel only hides the merge bar and the pager; the stickers stay as they are.
        mIvMergeCancel.setOnClickListener {
            autoScrollTab()
            mrlMergeBar.visibility= GONE
            mViewPager.visibility= GONE
        }

        // Raises the save suffix by one and mirrors it into mLastImageVal, so the next SaveTask
        // writes MyImage1 after the first merge, then MyImage2, and so on.
        mIvMergeOk.setOnClickListener {
            autoScrollTab()
            mLastImageVal = ++myImageVal

            mViewPager.visibility= GONE
            mrlMergeBar.visibility= GONE
            disableImageEditMode()
        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // Only pages 0 to 9 react: each shows the merge bar and pager and selects the stickers
            // tagged for that page, so pages 10 and 11 leave the selection unchanged.
            override fun onPageSelected(p0: Int) {
                if (p0 > -1 && p0 < 10) {
                    changeTabColor(p0)
                    enableStickerTouch(getTag(p0))
                    mrlMergeBar.visibility= VISIBLE
                    mViewPager.visibility= VISIBLE
                }
            }

        })

        // Reselecting tab 11 hides the panels before opening beauty; selecting it opens beauty
        // without hiding them. Both paths need mMainBitmap to be set.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                mrlMergeBar.visibility= VISIBLE
                mViewPager.visibility= VISIBLE
                if(p0!!.position==11) {
                    hideAll()
                    changeTabColor(p0.position)
                    mEditPresenter.onBeautyClick(mMainBitmap!!, this@EditActivity)
                }
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {

            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                mrlMergeBar.visibility= VISIBLE
                mViewPager.visibility= VISIBLE
                when (p0!!.position) {

                    11 -> {
                        changeTabColor(p0.position)
                        mEditPresenter.onBeautyClick(mMainBitmap!!, this@EditActivity)
                    }
                    12 -> {
                        hideAll()
                        changeTabColor(p0.position)
                        if (mFlStickers.childCount > 0) {

                            for (i in 0 until mFlStickers.childCount) {
                                val stickerPic = mFlStickers.getChildAt(i) as NewStickerView
                                stickerPic.setBorderVisibility(false)
                            }
                        }

                        mEditPresenter.onNextClick(getBitmap(), this@EditActivity)
                    }
                }
            }
        })
        // Alpha 255 is fully opaque and a rotation of 360 degrees equals no rotation, so these are
        // the neutral starting values.
        cs_alpha.progress = 255
        cs_rotation.curProcess = 360
        // Changes mIvMain while in image edit mode and the selected sticker otherwise; with no
        // sticker selected it does nothing.
        cs_alpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                if (mIsImageEditable) {
                    mIvMain.imageAlpha = p1
                } else {
                    if (mImageStickerView == null) {
                        return
                    }
                    mImageStickerView?.imageAlpha = p1
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        // The bar value is used directly as the selected sticker's rotation in degrees.
        cs_rotation.setOnSeekBarChangeListener { bar, i ->
            mImageStickerView?.rotation = i.toFloat()
        }
        // The suit is decoded and halved here only to measure it, so a 600 by 1400 drawable sets
        // mSuitHeight to 700. This has to come before addSticker, whose suit sizing reads
        // mSuitHeight.
        var suitBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_suit_01)

        suitBitmap= Bitmap.createScaledBitmap(suitBitmap, suitBitmap.width/2,suitBitmap.height/2,false)

        mSuitHeight = suitBitmap.height
        mSuitWidth = suitBitmap.width

        // posId 0 sends the drawable to setSuit, and subId 1 chooses the sizing by display width
        // and mSuitHeight.
        addSticker(R.drawable.image_suit_01,0,1)
        enableImageEditMode()

        // The help overlay disappears on its first touch; returning true consumes that touch so it
        // does not reach the views below.
        helpImage.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                helpImage.visibility= GONE
                return true
            }

        })

    }

    /**
     * The presenter is told first, then the adapters are detached from their RecyclerViews before
     * the activity is torn down.
     */
    override fun onDestroy() {
        mEditPresenter.onDestroy()
        mRvServerSuits.adapter = null
        mRvBgCategories.adapter = null
        mRvBgSubCategories.adapter = null
        super.onDestroy()
    }

    /**
     * Shows server suits in a two-column grid; the adapter is given 612 and 850. A tap closes the
     * panel and passes the suit with its position and size to addStickerToLayoutServer, and a
     * failure closes the panel too.
     */
    override fun onSuitLoaded(suitModel: SuitModel) {
        mLlStickerMenu.visibility = GONE
        mRvServerSuits.layoutManager =  GridLayoutManager(this, 2)
        mRvServerSuits.adapter = RvServerSuitAdapter(this,
            layoutInflater,
            suitModel,
            612,
            850,object : RvServerSuitAdapter.OnClickListener{
            override fun onClick(
                suit: Bitmap,
                xPos: Int,
                yPos: Int,
                width: Int,
                height: Int
            ) {

                closeView(mLlServerSuits)
                dismissProgressDialog()

                Log.e("coming","entry")

                addStickerToLayoutServer(suit,xPos, yPos,width,height)
            }

            override fun loadingFailed() {
                showPopUp("ImageLoadingFailed")
                closeView(mLlServerSuits)
                dismissProgressDialog()
            }

            override fun showProgressDialog() {
                this@EditActivity.showProgressDialog("Loading Image...")
            }

        })
        openView(mLlServerSuits)
    }

    /**
     * From API 28 BeautyActivity gets the image path in "BEAUTYPATH". Older versions save
     * mMainBitmap in the background and pass myImageVal so the file "MyImage" plus that value can
     * be found. The result comes back under RC_BEAUTY_ACTIVITY.
     */
    override fun openBeautyActivity(path:String) {

        var beautyIntent:Intent
       if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
           beautyIntent = Intent(this@EditActivity, BeautyActivity::class.java)
               .putExtra("BEAUTYPATH",path)

       }
        else
       {
           onMyImageSave()
           beautyIntent = Intent(this@EditActivity, BeautyActivity::class.java)
               .putExtra(getString(R.string.my_extra),myImageVal)
       }

        startActivityForResult(beautyIntent, RC_BEAUTY_ACTIVITY)

    }

    /**
     * Finishes this screen after starting the next one; mMainBitmap lives in the companion, so it
     * survives this.
     */
    override fun openEdit2Activity(path:String) {
        startActivity(Intent(this@EditActivity, Edit2Activity::class.java)
            .putExtra(getString(R.string.text_image_path),path))
        this@EditActivity.finish()
    }

    /**
     * Starts the same activity in erase mode as openEraseCropActivity does. RC_ERASE_ACTIVITY
     * makes onActivityResult put the result into the main photo rather than the selected sticker.
     */
    override fun openEraseActivityforImage(path:String) {
        startActivityForResult(Intent(this@EditActivity, EraseCropActivity::class.java)
            .putExtra(getString(R.string.text_image_path),path)
            .putExtra(getString(R.string.text_erase_mode),true),RC_ERASE_ACTIVITY)

    }

    override fun openEraseCropActivity(path:String) {
        startActivityForResult(Intent(this@EditActivity, EraseCropActivity::class.java)
            .putExtra(getString(R.string.text_image_path),path)
            .putExtra(getString(R.string.text_erase_mode),true),RC_ERASE_CROP_ACTIVITY)
    }

    /**
     * Passes the path and target size; the painted bitmap returns under RC_STICKER_PAINT_ACTIVITY
     * and replaces the selected sticker's image.
     */
    override fun openPaintActivity(path:String, width:Int,height:Int) {
        startActivityForResult(Intent(this@EditActivity, StickerPaintActivity::class.java)
            .putExtra(getString(R.string.text_image_path),path)
            .putExtra(getString(R.string.text_paint_width),width)
            .putExtra(getString(R.string.text_paint_height),height)
            ,RC_STICKER_PAINT_ACTIVITY)
    }

    /**
     * Snackbars are anchored on cl_root, which is looked up as a RelativeLayout.
     */
    override  fun showPopUp(message:String)
    {
        Snackbar.make(findViewById<RelativeLayout>(R.id.cl_root), message, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * An already visible dialog is dismissed and shown again, so a new message replaces the old
     * one.
     */
    override fun showProgressDialog(message:String) {
        if (mProgressDialog.isShowing){
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    /**
     * An inner class, so it holds the activity. The file name is built from myImageVal when the
     * background work runs, not when the task is created. The load bar is shown before the write
     * and hidden after it, since the result is always true.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SaveTask : AsyncTask<Bitmap, Void, Boolean>() {
        override fun doInBackground(vararg bitmaps: Bitmap): Boolean? {
            SaveUtils(this@EditActivity).saveImageToInternalStorage(bitmaps[0], "MyImage" + myImageVal)

            return true
        }

        override fun onPostExecute(result : Boolean?) {
            super.onPostExecute(result)

            if (result!!) {
                mLlloadBarItem!!.visibility=GONE
            }

        }

        override fun onPreExecute() {
            super.onPreExecute()
            mLlloadBarItem!!.visibility=VISIBLE
        }

    }

    /**
     * Loads "MyImage" plus myImageVal into the shared mMainBitmap off the main thread. A failure
     * to load is turned into false and a "not supported" toast, and a success puts the photo on
     * screen.
     */
    @SuppressLint("StaticFieldLeak")
    inner class RetrieveTask : AsyncTask<String, Void, Boolean>() {

        override fun doInBackground(vararg params: String): Boolean? {

            val saveUtils: SaveUtils = SaveUtils(this@EditActivity)
            var load = false
            try {
                mMainBitmap = saveUtils.loadBitmapFromInternalStorage("MyImage" + myImageVal)
                load = true
            } catch (e: Exception) {
                load = false

            }


            return load

        }

        override fun onPreExecute() {
            super.onPreExecute()
            mLlloadBarItem!!.visibility=VISIBLE
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            mLlloadBarItem!!.visibility=GONE

            if (result!!) {
                mLayoutHeight = mDisplayHeight - (SizeUtils.convertDpToPx(
                    0,
                    this@EditActivity
                ) + SizeUtils.getActionBarHeight(this@EditActivity))
                mLlloadBarItem!!.visibility=GONE

                // Records which display path was taken, for the debug log only.
                val shownAs: String
                if (myImageVal == 0) {
                    mIvMain.setImageBitmap(mMainBitmap)
                    mIvMain.imageAlpha = 255
                    shownAs = "zero"
                } else {
                    setSuit(mMainBitmap!!,0)
                    shownAs = "one"
                }
                Log.d("EDITACTIVITYTASK",shownAs)
            }else
            {
                Toast.makeText(this@EditActivity,"Image Not Supported",Toast.LENGTH_SHORT).show()
            }

        }
    }

}
