/*
 * Builds the photo-decorating screen: it loads the photo named in the launch intent, shows it
 * through GPUImage so effect filters can be applied, and lets the user lay image stickers,
 * overlays and text stickers over it before saving. Image stickers are plain ImageViews added to
 * mFlStickers, and mImageStickerView tracks the selected one for the alpha bar, delete, flip,
 * paint and erase tools. Text stickers live in mTextStickerView, and every text tool acts on its
 * currentSticker. Sticker and overlay categories come from Edit2Presenter asynchronously through
 * the View callbacks near the end. Saving flattens mFlSave into one bitmap and hands it to the
 * presenter.
 */
package com.telrania.jeweller.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Layout
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvEffectsAdapter
import com.telrania.jeweller.adapters.RvFontAdapter
import com.telrania.jeweller.adapters.RvStickersCategoryAdapter
import com.telrania.jeweller.adapters.RvStickersSubCategoryAdapter
import com.telrania.jeweller.adapters.RvTextColorAdapter
import com.telrania.jeweller.backgroundTasks.SaveFinalBitmapTask
import com.telrania.jeweller.network.model.StickersModel
import com.telrania.jeweller.presenters.Edit2Presenter
import com.telrania.jeweller.textSticker.BitmapStickerIcon
import com.telrania.jeweller.textSticker.DeleteIconEvent
import com.telrania.jeweller.textSticker.FlipHorizontallyEvent
import com.telrania.jeweller.textSticker.FlipVerticallyEvent
import com.telrania.jeweller.textSticker.FontProvider
import com.telrania.jeweller.textSticker.Sticker
import com.telrania.jeweller.textSticker.TextSticker
import com.telrania.jeweller.textSticker.TextStickerView
import com.telrania.jeweller.textSticker.ZoomIconEvent
import com.telrania.jeweller.utils.AppResources
import com.telrania.jeweller.utils.BitmapResizer
import com.telrania.jeweller.utils.MultiTouchListener
import com.telrania.jeweller.utils.MyUtils
import com.telrania.jeweller.utils.ProgressDialog
import com.telrania.jeweller.utils.SizeUtils
import com.google.android.material.snackbar.Snackbar

import java.io.IOException
import java.util.Arrays

import jp.co.cyberagent.android.gpuimage.GPUImage

import androidx.core.app.ActivityCompat

/**
 * Implements Edit2Presenter.View, so the presenter reports loaded categories, progress and screens
 * to open through the override methods below.
 */
class Edit2Activity : AppCompatActivity(), Edit2Presenter.View {

    /**
     * Tint for the selected bottom-tab icon; the label uses mTextFocusedColor, and the other tabs
     * use mDeFocusedColor.
     */
    private var mFocusedColor = 0
    private var mTextFocusedColor = 0

    private var mDeFocusedColor = 0

    /**
     * Previously highlighted tab, recorded by changeClickedImageColor so that the next tab click
     * can restore its look.
     */
    private var mLlPrev: LinearLayout? = null
    private var mIvPrev: ImageView? = null
    private var mTvPrev: TextView? = null

    /**
     * Either TYPE_STICKERS or TYPE_OVERLAYS; set by the tab clicks and passed to each new
     * sub-category adapter.
     */
    private var mType = TYPE_STICKERS

    private lateinit var mEdit2Presenter: Edit2Presenter

    /**
     * Pixel width of the category column, also subtracted from the screen width when sizing
     * sub-category cells.
     */
    private var mRvStickersCategoriesWidth = 0

    private lateinit var mGPUImage: GPUImage
    private lateinit var mGlSurfaceView: GLSurfaceView
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mSbAlpha: SeekBar
    private lateinit var mBottomUp: Animation
    private lateinit var mBottomDown: Animation
    private lateinit var mFlSave: FrameLayout
    private lateinit var mFlStickers: FrameLayout
    private lateinit var mLlStickerMenu: LinearLayout
    private lateinit var mRvStickerCategories: RecyclerView
    private lateinit var mRvStickerSubCategories: RecyclerView
    /**
     * Currently selected image sticker, or null when none is selected; the alpha bar, delete,
     * flip, paint, erase and activity results all act on it.
     */
    private var mImageStickerView: ImageView? = null
    private lateinit var mLlAlpha: LinearLayout
    private lateinit var mLlTextTools: LinearLayout

    private var mSticker: TextSticker? = null
    private lateinit var mFontProvider: FontProvider
    private lateinit var mTextStickerView: TextStickerView

    /**
     * Both stay null until onStickersCategoryLoaded or onOverlaysCategoryLoaded runs, and the tab
     * clicks check for that.
     */
    private var mStickersModelStickers: StickersModel? = null
    private var mStickersModelOverlays: StickersModel? = null


    /**
     * Any exception during setup shows a toast and closes the screen, so a half-built editor is
     * never left open.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit2)
        try {
            mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)

            // Integer division runs first: with a 1080 px wide screen, 1080 / 10 = 108, then 108 *
            // 2 = 216 px for the category column.
            mRvStickersCategoriesWidth = resources.displayMetrics.widthPixels / 10 * 2

            mGlSurfaceView = findViewById(R.id.gl_surfaceview)
            mGPUImage = GPUImage(this)
            // GPUImage renders into this surface, and the filters from the effects list are
            // applied there.
            mGPUImage.setGLSurfaceView(mGlSurfaceView)
            mGPUImage.setScaleType(
                GPUImage.ScaleType.CENTER_INSIDE
            )
            mBottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
            mBottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down)
            mFlStickers = findViewById(R.id.fl_stickers)
            mFlSave = findViewById(R.id.fl_save)
            mLlStickerMenu = findViewById(R.id.ll_sticker_menu)
            mLlTextTools = findViewById(R.id.ll_text_layout)
            mRvStickerCategories = findViewById(R.id.rv_sticker_categories)
            mRvStickerCategories.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            mRvStickerSubCategories = findViewById(R.id.rv_sticker_sub_categories)
            mRvStickerSubCategories.layoutManager = GridLayoutManager(this, 3)
            // The category requests start here, but their results arrive later through
            // onStickersCategoryLoaded and onOverlaysCategoryLoaded.
            mEdit2Presenter = Edit2Presenter(this)
            mEdit2Presenter.getStickersCategory()
            mEdit2Presenter.getOverlaysCategory()
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)
            // With no path extra, nothing is loaded and the screen stays open with an empty
            // surface.
            val path = intent.getStringExtra(getString(R.string.text_image_path))
            if (path != null) {
                // The bitmap is bounded by the screen width and by the screen height less the
                // action bar height.
                val bitmap = BitmapResizer().resizeBitmap(
                    path, resources.displayMetrics.widthPixels,
                    resources.displayMetrics.heightPixels - SizeUtils.getActionBarHeight(this)
                )
                if (bitmap != null) {
                    // mFlSave is sized exactly to the resized photo and centred, so the stickers
                    // and the frame that getBitmap snapshots share the photo's bounds.
                    val params = FrameLayout.LayoutParams(
                        bitmap.width, bitmap.height
                    )
                    params.gravity = Gravity.CENTER
                    mFlSave.layoutParams = params
                    mGPUImage.setImage(bitmap)
                } else {
                    Toast.makeText(this, getString(R.string.text_unknown_error), Toast.LENGTH_SHORT)
                        .show()
                    // A photo that cannot be decoded ends the screen after the toast.
                    finish()
                }
            }

            mSbAlpha = findViewById(R.id.sb_alpha)
            mLlAlpha = findViewById(R.id.ll_alpha)
            // Horizontal list of effects. A null choice is ignored; otherwise the filter goes to
            // setFilter, so the code keeps no stack of filters.
            findViewById<RecyclerView>(R.id.rv_effects).layoutManager =
                LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rv_effects).adapter =
                RvEffectsAdapter(
                    this
                ) {
                    if (it != null) {
                        mGPUImage.setFilter(it)
                    }
                }

            initTextSticker()

            // Each tab first runs changeClickedImageColor, which also calls hideAll, so only the
            // panel for the chosen tab ends up open.
            findViewById<LinearLayout>(R.id.ll_effects).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_effects),
                    findViewById(R.id.iv_effects),
                    findViewById(R.id.tv_effects)
                )
                hideAll()
                openView(findViewById(R.id.rv_effects))
            }

            findViewById<LinearLayout>(R.id.ll_stickers).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_stickers),
                    findViewById(R.id.iv_stickers),
                    findViewById(R.id.tv_stickers)
                )
                // mType is set before the sub-category request, so the adapter built in
                // onSubCategoryLoaded gets the matching type.
                mType = TYPE_STICKERS
                val model = mStickersModelStickers
                // Without a loaded model, for example before the network reply arrives, the panel
                // stays shut and only a pop-up is shown.
                if (model != null) {
                    openView(findViewById(R.id.ll_sticker))
                    if (mLlAlpha.visibility == View.VISIBLE) {
                        mLlAlpha.visibility = View.GONE
                    }
                    setAdapterToRvStickersCategory(model)
                    // Loads the sub-categories of the first category in the list, so the grid is
                    // filled as soon as the panel opens.
                    mEdit2Presenter.getSubCategory(model.list[0].refCode.toInt())
                } else {
                    showPopUp("please enable internet for more stickers")
                }
            }

            // Same flow as the stickers tab, but it uses the overlay model and TYPE_OVERLAYS.
            findViewById<LinearLayout>(R.id.ll_overlays).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_overlays),
                    findViewById(R.id.iv_overlays),
                    findViewById(R.id.tv_overlays)
                )
                mType = TYPE_OVERLAYS
                val model = mStickersModelOverlays
                if (model != null) {
                    openView(findViewById(R.id.ll_sticker))
                    if (mLlAlpha.visibility == View.VISIBLE) {
                        mLlAlpha.visibility = View.GONE
                    }
                    setAdapterToRvStickersCategory(model)
                    mEdit2Presenter.getSubCategory(model.list[0].refCode.toInt())
                } else {
                    showPopUp("please enable internet for More overlays")
                }
            }

            findViewById<LinearLayout>(R.id.ll_text).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_text),
                    findViewById(R.id.iv_text),
                    findViewById(R.id.tv_text)
                )
                // An empty argument makes addText create a new text sticker rather than edit the
                // current one.
                addText("")
            }

            findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
                onSaveClick()
            }

            // The sticker-menu buttons act on mImageStickerView; delete, paint and erase do
            // nothing without a selection.
            findViewById<ImageView>(R.id.iv_sticker_back).setOnClickListener {
                closeView(findViewById(R.id.ll_sticker))
            }
            findViewById<ImageView>(R.id.iv_sticker_delete).setOnClickListener {
                onStickerDeleteClick() }
            findViewById<ImageView>(R.id.iv_sticker_flip).setOnClickListener {
                animateStickerFlip() }
            findViewById<ImageView>(R.id.iv_sticker_paint).setOnClickListener {
                onStickerPaintClick() }
            findViewById<ImageView>(R.id.iv_sticker_erase).setOnClickListener {
                onStickerEraseClick() }
            // Writes the bar value straight into the selected sticker's imageAlpha; with no
            // selection nothing changes.
            mSbAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    mImageStickerView?.imageAlpha = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

        } catch (e: Exception) {
            Toast.makeText(this, "Something Went Wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Wires the text tools. Each one acts only when mTextStickerView.currentSticker is a
     * TextSticker and redraws the view afterwards.
     */
    private fun initTextSticker() {
        mTextStickerView = findViewById(R.id.tsv_edit2)
        findViewById<ImageView>(R.id.iv_add_text).setOnClickListener {
            addText("")
        }

        // Bold, italic and underline show a pop-up instead when the current sticker is not a text
        // sticker.
        findViewById<ImageView>(R.id.iv_bold_text).setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView
                    .currentSticker as TextSticker).setBold()
                mTextStickerView.invalidate()
            } else {
                showPopUp("please add text sticker")
            }
        }

        findViewById<ImageView>(R.id.iv_italic_text).setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setItalic()
                mTextStickerView.invalidate()
            } else{
                showPopUp("please add text sticker")
            }
        }

        findViewById<ImageView>(R.id.iv_underline_text).setOnClickListener {
            if (mTextStickerView.currentSticker is TextSticker) {
                (mTextStickerView.currentSticker as TextSticker).setUnderline()
                mTextStickerView.invalidate()
            } else{
                showPopUp("please add text sticker")
            }
        }

        findViewById<ImageView>(R.id.iv_close_textlayout).setOnClickListener {
            closeView(mLlTextTools)
        }

        // Text size bar: its progress is passed unchanged to setTextsize.
        val sbtextsize = findViewById<SeekBar>(R.id.sb_text_size)
        sbtextsize.progressDrawable.setColorFilter(
            mDeFocusedColor,
            PorterDuff.Mode.SRC_ATOP
        )
        sbtextsize.thumb.setColorFilter(mDeFocusedColor, PorterDuff.Mode.SRC_ATOP)
        sbtextsize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setTextsize(progress)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        val sbtextshadow = findViewById<SeekBar>(R.id.sb_text_shadow)
        sbtextshadow.progressDrawable.setColorFilter(mDeFocusedColor, PorterDuff.Mode.SRC_ATOP)
        sbtextshadow.thumb.setColorFilter(mDeFocusedColor, PorterDuff.Mode.SRC_ATOP)
        // The stored shadow is progress / 8 in integer division. For example, progress 20 stores
        // 2, and reopening the sticker sets the bar back to 2 * 8 = 16.
        sbtextshadow.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView.currentSticker as TextSticker).setShadow(progress / 8)
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        val sbtextopacity = findViewById<SeekBar>(R.id.sb_text_opacity)
        sbtextopacity.progressDrawable.setColorFilter(mDeFocusedColor, PorterDuff.Mode.SRC_ATOP)
        sbtextopacity.thumb.setColorFilter(mDeFocusedColor, PorterDuff.Mode.SRC_ATOP)
        // Starts at 255. The listener passes progress / 1.2 as alpha, so 255 gives 212 and 120
        // gives 100.
        sbtextopacity.progress = 255
        sbtextopacity.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mTextStickerView.currentSticker is TextSticker) {
                    (mTextStickerView
                        .currentSticker as TextSticker).setAlpha((progress / 1.2).toInt())
                    mTextStickerView.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })

        setIcons()
        // Text stickers start unlocked; getBitmap is the only place that locks them.
        mTextStickerView.setLocked(false)
        mTextStickerView.setConstrained(true)
        mSticker = TextSticker(this)
        mFontProvider = FontProvider(resources)
        val drawable = ContextCompat.getDrawable(
            this, R.drawable.sticker_transparent_background
        )
        if (drawable != null) {
            mSticker?.setDrawable(drawable)
        }

        mSticker?.setText("Hello, world!")
        mSticker?.setTextColor(Color.BLACK)
        mSticker?.setTextAlign(Layout.Alignment.ALIGN_CENTER)

        // Resize to fit on the size of the image to be edited
        mSticker?.resizeText()
        // Clicking a text sticker or finishing a drag reopens the text tools. It also syncs the
        // size and shadow bars, and setting them fires their listeners, which apply the values
        // back to the sticker.
        mTextStickerView.setOnStickerOperationListener(object :
            TextStickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {

            }

            override fun onStickerClicked(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)
                if (mTextStickerView.currentSticker is TextSticker) {
                    sbtextsize.progress = (mTextStickerView.currentSticker as TextSticker).textsize.toInt()
                    // shadowValue * 8 inverts the progress / 8 in the shadow listener, so the bar
                    // shows a multiple of 8 that maps back to the same shadow.
                    sbtextshadow.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue * 8
                }
            }

            override fun onStickerDeleted(sticker: Sticker) {
                hideAll()
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                hideAll()
                openView(mLlTextTools)
                if (mTextStickerView.currentSticker is TextSticker) {
                    sbtextsize.progress = (mTextStickerView.currentSticker as TextSticker).textsize.toInt()
                    sbtextshadow.progress = (mTextStickerView.currentSticker as TextSticker).shadowValue * 8
                }
            }


            override fun onStickerTouchedDown(sticker: Sticker) {

            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            override fun onStickerNotClicked() {
                if (mTextStickerView.currentSticker is TextSticker) {
                    mTextStickerView.invalidate()
                }
            }

            // A double tap on a sticker with text opens the dialog prefilled, so confirming edits
            // that sticker; an empty text opens a blank dialog, which creates a new sticker.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                if (mTextStickerView.currentSticker is TextSticker)
                    if ((mTextStickerView
                            .currentSticker as TextSticker
                                ).text!!.isNotEmpty()
                    )
                        addText(
                            (mTextStickerView
                                .currentSticker as TextSticker
                                    ).text!!
                        )
                    else
                        addText("")
            }
        })
        setAdaptersforText()
    }



    /**
     * Builds the four corner icons of the text sticker view, each with its own event for delete,
     * zoom, horizontal flip or vertical flip.
     */
    private fun setIcons() {

        val deleteIcon = BitmapStickerIcon(ContextCompat.getDrawable(
            this, R.drawable.icon_delete
        ), 1)
        deleteIcon.setIconEvent(DeleteIconEvent())

        // Set the icon to resize sticker
        val resizeIcon = BitmapStickerIcon(ContextCompat.getDrawable(
            this, R.drawable.icon_resize
        ), 3)
        resizeIcon.setIconEvent(ZoomIconEvent())

        // Set the icon to flip horizontally
        val flipIcon: BitmapStickerIcon = BitmapStickerIcon(ContextCompat.getDrawable(
            this, R.drawable.icon_flip
        ), 0)
        flipIcon.setIconEvent(FlipHorizontallyEvent())

        // Set the icon to flip vertically
        val flipvIcon: BitmapStickerIcon = BitmapStickerIcon(ContextCompat.getDrawable(
            this, R.drawable.icon_flip_vertical
        ), 2)
        flipvIcon.setIconEvent(FlipVerticallyEvent())


        mTextStickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon, flipvIcon))
    }


    /**
     * Font and colour lists for text. Both act only on a current TextSticker and redraw the view.
     */
    private fun setAdaptersforText() {
        findViewById<RecyclerView>(R.id.rv_text_font).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_text_font).adapter =
            RvFontAdapter(
                this,
                object : RvFontAdapter.OnFontClickListener {

                    override fun onFontClick(font: Typeface) {
                        if (mTextStickerView.currentSticker is TextSticker) {
                            (mTextStickerView.currentSticker as TextSticker).setTypeface(font)
                            (mTextStickerView.currentSticker as TextSticker).resizeText()
                            mTextStickerView.invalidate()
                        }
                    }
                }
            )
        findViewById<RecyclerView>(R.id.rv_text_color).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_text_color).adapter =
            RvTextColorAdapter(this, object : RvTextColorAdapter.OnTextColorClickListener {
                // position indexes AppResources.mColorArray, whose entries are passed to
                // ContextCompat.getColor as colour resource ids.
                override fun onColorClick(position: Int) {
                    if (mTextStickerView.currentSticker is TextSticker) {
                        (mTextStickerView.currentSticker as TextSticker).setTextColor(ContextCompat.getColor(this@Edit2Activity,
                            AppResources.mColorArray[position]))
                        mTextStickerView.invalidate()
                    }
                }
            })
    }

    /**
     * Opens the text dialog. A non-empty text argument together with a current TextSticker means
     * edit; any other case adds a new sticker.
     */
    private fun addText(text: String) {
        val mDialog = Dialog(this)
        mDialog.setContentView(R.layout.dialog_textsticker)

        val mDialogEditText: EditText = mDialog.findViewById(R.id.dialogEditText)
        val mDialogOk: TextView = mDialog.findViewById(R.id.dialog_ok)
        val mDialogCancel: TextView = mDialog.findViewById(R.id.dialog_cancel)

        if (text.isEmpty()) {
            mDialogEditText.hint = "Enter Text"
        } else {
            mDialogEditText.setText(text)
        }
        mDialogEditText.hint = "Enter Text"
        mDialogEditText.requestFocus()
        mDialogOk.setOnClickListener {
            // Empty input is refused with a pop-up, and the dialog stays open.
            if (mDialogEditText.text.isNotEmpty()) {
                val txt = mDialogEditText.text.toString()
                // A double tap passes the current sticker's text: confirming changes that sticker.
                // Otherwise confirming creates a new TextSticker.
                val current = mTextStickerView.currentSticker
                if (text.isNotEmpty() && current is TextSticker) {
                    current.setText(txt)
                    current.resizeText()
                    mTextStickerView.invalidate()
                    mDialog.cancel()
                    return@setOnClickListener
                }
                // New stickers get white centred text on the transparent background drawable,
                // sized by resizeText before they are added.
                val sticker = TextSticker(this)
                sticker.setText(txt)
                val drawable = ContextCompat.getDrawable(
                    this, R.drawable.sticker_transparent_background
                )
                sticker.setDrawable(drawable!!)
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                sticker.resizeText()
                sticker.setTextColor(ContextCompat.getColor(this, R.color.colorwhite))
                mTextStickerView.addSticker(sticker)
                showPopUp("Double tap text to edit text")
                mDialog.cancel()
            } else {
                showPopUp("Empty Text can't be accepted")
            }
        }
        mDialogCancel.setOnClickListener { mDialog.cancel() }
        mDialog.show()
    }

    /**
     * Selects iv. It clears the highlight on every image sticker, highlights iv, shows the sticker
     * menu and alpha bar, and moves the bar to iv's alpha.
     */
    private fun onStickerTouch(iv: ImageView) {
        for (i in 0 until mFlStickers.childCount) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }
        mImageStickerView = iv
        iv.setBackgroundResource(R.drawable.shape_sticker_background)
        if (mLlStickerMenu.visibility == View.GONE) {
            mLlStickerMenu.visibility = View.VISIBLE
        }
        if (mLlAlpha.visibility == View.GONE) {
            mLlAlpha.visibility = View.VISIBLE
        }
        // Setting progress fires the bar listener, which writes the same alpha back to iv, because
        // mImageStickerView already points at it.
        mSbAlpha.progress = iv.imageAlpha
    }

    /**
     * Removes the selected sticker, then selects the last child, which FrameLayout draws on top,
     * or hides the alpha bar when no stickers remain.
     */
    private fun onStickerDeleteClick() {
        val imageView = mImageStickerView
        if (imageView != null) {
            mFlStickers.removeView(imageView)
            mImageStickerView = null
            mLlStickerMenu.visibility = View.GONE
        }
        if (mFlStickers.childCount > 0) {
            // onStickerTouch makes the sticker menu visible again, so it is only really hidden
            // when no stickers are left.
            onStickerTouch(mFlStickers.getChildAt(mFlStickers.childCount - 1) as ImageView)
        } else {
            mImageStickerView = null
            if (mLlAlpha.visibility == View.VISIBLE) {
                mLlAlpha.visibility = View.GONE
            }
        }
    }

    /**
     * Hands the selected sticker's bitmap to the presenter. The edited file comes back in
     * onActivityResult under RC_STICKER_PAINT_ACTIVITY when the presenter opens openPaintActivity.
     */
    private fun onStickerPaintClick() {
        val iv = mImageStickerView
        if (iv != null) {
            val bitmap = (iv.drawable as BitmapDrawable).bitmap
            if (bitmap != null) {
                mEdit2Presenter.onPaintClick(bitmap, this)
            }
        }
    }

    /**
     * Same as paint, but the result returns under RC_ERASE_CROP_ACTIVITY through
     * openEraseCropActivity.
     */
    private fun onStickerEraseClick() {
        val iv = mImageStickerView
        if (iv != null) {
            val bitmap = (iv.drawable as BitmapDrawable).bitmap
            if (bitmap != null) {
                mEdit2Presenter.onEraseClick(bitmap, this@Edit2Activity)
            }
        }
    }

    /**
     * Switches rotationY between 0 and 180 over 250 ms. A tap during the animation sees a value
     * such as 90, which is not 180, so the sticker turns toward 180.
     */
    private fun animateStickerFlip() {
        val iv = mImageStickerView
        iv?.animate()?.rotationY(if (iv.rotationY == 180f) 0f else 180f)?.setDuration(250)?.start()
    }

    /**
     * Adds a bitmap as a new image sticker. It is centred at the bitmap's own size with 5 px
     * padding, and selected at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun addSticker(bitmap: Bitmap) {
        val iv =
            ImageView(this)
        iv.setImageBitmap(bitmap)
        iv.setBackgroundResource(R.drawable.shape_sticker_background)
        // The callback passed to MultiTouchListener selects the touched view through
        // onStickerTouch.
        iv.setOnTouchListener(MultiTouchListener {
            onStickerTouch(
                it as ImageView
            )
        })
        iv.setPadding(5, 5, 5, 5)
        val params = FrameLayout.LayoutParams(
            bitmap.width, bitmap.height
        )
        params.gravity = Gravity.CENTER
        mFlStickers.addView(iv, params)
        if (mLlStickerMenu.visibility == View.GONE) {
            mLlStickerMenu.visibility = View.VISIBLE
        }
        mImageStickerView = iv
        if (mLlAlpha.visibility == View.GONE) {
            mLlAlpha.visibility = View.VISIBLE
        }
        // The bar calls its listener only when its value changes, so the new sticker gets 150
        // itself; the bar is set only after mImageStickerView points at the new view, so its
        // listener never applies 150 to the sticker selected before it.
        iv.imageAlpha = 150
        mSbAlpha.progress = 150
    }

    /**
     * Each of the 3 grid columns gets a third of the space beside the category column; for a 1080
     * px screen that is (1080 - 216) / 3 = 288 px.
     */
    private fun setAdapterToRvStickersSubCategory(model: StickersModel) {
        mRvStickerSubCategories.adapter = RvStickersSubCategoryAdapter(
            layoutInflater,
            model, (resources.displayMetrics.widthPixels - mRvStickersCategoriesWidth) / 3, mType, object :
                RvStickersSubCategoryAdapter.OnClickListener {
                // Picking an item adds it as a sticker and slides the sticker panel shut.
                override fun onClick(bitmap: Bitmap) {
                    addSticker(bitmap)
                    closeView(findViewById(R.id.ll_sticker))
                }
            }
        )
    }

    /**
     * Tapping a category requests its sub-categories, which replace the grid in
     * onSubCategoryLoaded.
     */
    private fun setAdapterToRvStickersCategory(model: StickersModel) {
        mRvStickerCategories.adapter =
            RvStickersCategoryAdapter(
                this,
                model, mRvStickersCategoriesWidth,
                object : RvStickersCategoryAdapter.OnClickListener {
                    override fun onClick(refCode: Int) {
                        // The adapter passes the category's refCode.
                        mEdit2Presenter.getSubCategory(refCode)
                    }
                }
            )
    }

    /**
     * Closes every panel, resets the previous tab's icon and label to scale 0.8 with the unfocused
     * colour, highlights the clicked tab and animates it to 0.9 over 250 ms.
     */
    private fun changeClickedImageColor(
        llClicked: LinearLayout,
        ivClicked: ImageView,
        tvClicked: TextView
    ) {
        hideAll()
        mIvPrev?.setBackgroundResource(0)
        mIvPrev?.scaleX = 0.8f
        mIvPrev?.scaleY = 0.8f
        mTvPrev?.scaleX = 0.8f
        mTvPrev?.scaleY = 0.8f
        mIvPrev?.setColorFilter(mDeFocusedColor)
        mTvPrev?.setTextColor(mDeFocusedColor)
        ivClicked.setBackgroundResource(R.drawable.focused_bg)
        ivClicked.setColorFilter(mFocusedColor)
        tvClicked.setTextColor(mTextFocusedColor)
        ivClicked.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvClicked.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        mLlPrev = llClicked
        // Stored last, so that a repeat click on the same tab resets it and then highlights it
        // again.
        mIvPrev = ivClicked
        mTvPrev = tvClicked
    }

    /**
     * The effects list and the sticker panel slide down through closeView; the alpha bar and text
     * tools are hidden without animation.
     */
    private fun hideAll() {
        closeView(findViewById(R.id.rv_effects))
        mLlAlpha.visibility = View.GONE
        closeView(findViewById(R.id.ll_sticker))
        mLlTextTools.visibility = View.GONE
        mLlAlpha.visibility = View.GONE
    }

    /**
     * Animates only when the visibility really changes, so repeated calls never replay the slide.
     */
    private fun openView(view: View) {
        if (view.visibility == View.GONE) {
            view.visibility = View.VISIBLE
            view.startAnimation(mBottomUp)
        }
    }

    private fun closeView(view: View) {
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
            view.startAnimation(mBottomDown)
        }
    }

    /**
     * Prepares mFlSave for the snapshot. It removes the selection highlight from every image
     * sticker, copies the GPU-filtered photo into iv_main and locks the text stickers.
     */
    private fun getBitmap(): Bitmap {
        val size = mFlStickers.childCount
        for (i in 0 until size) {
            mFlStickers.getChildAt(i).setBackgroundResource(0)
        }
        val filteredBitmap = mGPUImage.getBitmapWithFilterApplied()
        if (filteredBitmap != null) {
            findViewById<ImageView>(R.id.iv_main).setImageBitmap(filteredBitmap)
        }
        // Nothing in this class unlocks them again, so text stickers stay locked after a save.
        mTextStickerView.setLocked(true)
        return MyUtils(this).loadBitmapFromView(mFlSave)
    }

    /**
     * Highlights the save tab, then passes the flattened image to the presenter.
     */
    private fun onSaveClick() {
        changeClickedImageColor(
            findViewById(R.id.ll_save),
            findViewById(R.id.iv_save),
            findViewById(R.id.tv_save)
        )
        mEdit2Presenter.onSaveClick(getBitmap())
    }

    @SuppressLint("InlinedApi")
    @Throws(IOException::class)
    private fun initImageSaving(
        context: Context,
        bitmap: Bitmap
    ): Uri {

        val save_to = Environment.DIRECTORY_PICTURES
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis().toString())
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, save_to)
            values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        try {
            return uri?.let {
                val stream = resolver.openOutputStream(it) ?: throw IOException("Failed to get output stream.")
                if (!stream.use { bitmap.compress(
                        Bitmap.CompressFormat.JPEG, 80, stream
                    ) }
                ) throw IOException("Failed to save bitmap.")
                it
            } ?: throw IOException("Failed to create new MediaStore record")
        } catch (e: IOException) {
            if (uri != null) {
                // Don't leave an orphan entry in the MediaStore
                resolver.delete(uri, null, null)
            }
            throw IOException(e)
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                if (uri != null) resolver.update(uri, values, null, null)
            }
        }
    }

    private fun requestForPermissions(requiredPermissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, requiredPermissions, requestCode)
    }

    private fun isPermissionsGranted(requiredPermissions: Array<String>): Boolean {
        var isGranted = true
        for (requiredPermission in requiredPermissions) {
            isGranted = isGranted and
                    (ContextCompat.checkSelfPermission(
                        this, requiredPermission
                    ) == PackageManager.PERMISSION_GRANTED)
        }
        return isGranted
    }

    private fun saveImage(bitmap: Bitmap, intentKey: String) {
        try{
            SaveFinalBitmapTask(this) { result ->
                startActivity(
                    Intent(
                        this,
                        FinalActivity::class.java
                    ).putExtra(intentKey, result)
                )
                finish()
            }.execute(bitmap)
        }catch (e: NullPointerException){
            e.printStackTrace()
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    /**
     * Opens EraseCropActivity in erase mode on the sticker file at path; onActivityResult reads
     * the returned path.
     */
    override fun openEraseCropActivity(path: String) {
        startActivityForResult(
            Intent(
                this, EraseCropActivity::class.java
            ).putExtra(getString(R.string.text_image_path), path)
                .putExtra(getString(R.string.text_erase_mode), true),
            RC_ERASE_CROP_ACTIVITY
        )
    }

    /**
     * The paint screen receives the sticker file path and the width and height given by the
     * presenter.
     */
    override fun openPaintActivity(path: String, width: Int, height: Int) {
        startActivityForResult(
            Intent(
                this,
                StickerPaintActivity::class.java
            ).putExtra(getString(R.string.text_image_path), path)
                .putExtra(getString(R.string.text_paint_width), width)
                .putExtra(getString(R.string.text_paint_height), height),
            RC_STICKER_PAINT_ACTIVITY
        )
    }

    /**
     * The bitmap is passed through the static CustomCropActivity.CropBitmap rather than the
     * intent, and this screen closes.
     */
    override fun openCropActivity(bitmap: Bitmap) {
        CustomCropActivity.CropBitmap = bitmap
        startActivity(Intent(this, CustomCropActivity::class.java))
        finish()
    }

    /**
     * Messages appear as a short Snackbar on the root layout cl_edit2.
     */
    override fun showPopUp(message: String) {
        Snackbar.make(
            findViewById<RelativeLayout>(R.id.cl_edit2),
            message,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * Back always asks first. The dialog cannot be dismissed by tapping outside, so the user must
     * answer Yes, which closes the screen, or No.
     */
    override fun onBackPressed() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppTheme_CustomDialog)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("Exit")
        builder.setMessage("Do you really want to exit?")
        builder.setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { _: DialogInterface, _: Int ->
                finish()
            }
            .setNegativeButton(
                "No"
            ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
        builder.create().show()
    }

    /**
     * The model is only stored; the panel is filled from it the next time the stickers tab is
     * tapped.
     */
    override fun onStickersCategoryLoaded(stickersModel: StickersModel) {
        mStickersModelStickers = stickersModel
    }

    override fun onOverlaysCategoryLoaded(stickersModel: StickersModel) {
        mStickersModelOverlays = stickersModel
    }

    /**
     * Every load replaces the grid adapter, built with the mType that is current at that moment.
     */
    override fun onSubCategoryLoaded(
        stickersModel: StickersModel
    ) {
        setAdapterToRvStickersSubCategory(stickersModel)
    }

    /**
     * Any dialog already showing is dismissed first, so the same dialog is shown again with the
     * new message.
     */
    override fun showProgressDialog(message: String) {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
    }

    /**
     * The adapters are detached and the presenter is told to finish before the activity is
     * destroyed.
     */
    override fun onDestroy() {
        mRvStickerCategories.adapter = null
        mRvStickerSubCategories.adapter = null
        mEdit2Presenter.onDestroy()
        super.onDestroy()
    }

    /**
     * Both edit screens return a file path. The decoded image replaces the content of the sticker
     * that is still selected; if none is selected, the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_STICKER_PAINT_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(
                BitmapFactory.decodeFile(
                    data.getStringExtra(
                        getString(R.string.text_image_path)
                    )
                )
            )
        }
        if (requestCode == RC_ERASE_CROP_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {
            mImageStickerView?.setImageBitmap(
                BitmapFactory.decodeFile(
                    data.getStringExtra(
                        getString(R.string.text_image_path)
                    )
                )
            )
        }
    }

    /**
     * When request code 1 is granted, the save is repeated with a fresh snapshot; a denial does
     * nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_READ_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mEdit2Presenter.onSaveClick(getBitmap())
            }
        }
    }

    /**
     * Request codes that tell the two edit screens' results apart, and the two type values passed
     * to the sub-category adapter.
     */
    companion object {
        private const val RC_STICKER_PAINT_ACTIVITY = 2
        private const val RC_ERASE_CROP_ACTIVITY = 3
        private const val REQUEST_CODE_READ_PERMISSION = 1
        const val TYPE_STICKERS = "stickers"
        const val TYPE_OVERLAYS = "overlays"
    }
}
