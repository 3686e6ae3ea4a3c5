/*
 * Runs a photo retouching screen: the user picks a tool from a row of icons, applies a foundation
 * or hair colour from a horizontal list, erases colour, moves the image by touch, or runs blemish
 * and whitening passes through BeautyPresenter. On Android P and up the image comes as a file path
 * in the intent and is decoded at once. Below P it comes as an index into internal storage and
 * RetrieveTask loads it on a background thread. Each tool tap first passes through
 * changeClickedImageColor, which hides every tool-specific control and clears touch handling, so
 * each click listener then shows only what its own tool needs. The presenter calls back through
 * the BeautyPresenter.View methods to swap the bitmap, show progress or messages, and finish with
 * an image path as the result.
 */
package com.telrania.jeweller.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvBeautyAdapter
import com.telrania.jeweller.customViews.BeautyView
import com.telrania.jeweller.presenters.BeautyPresenter
import com.telrania.jeweller.utils.MultiTouchListener
import com.telrania.jeweller.utils.ProgressDialog
import com.telrania.jeweller.utils.SaveUtils
import com.google.android.material.snackbar.Snackbar

/**
 * Deprecated APIs used below include AsyncTask and onBackPressed.
 */
@Suppress("DEPRECATION")
class BeautyActivity : AppCompatActivity(), BeautyPresenter.View {

    private lateinit var mRvBeauty: RecyclerView
    private lateinit var mIvFoundation: ImageView
    private lateinit var mIvHairColor: ImageView
    private lateinit var mIvRemove: ImageView
    private lateinit var mIvBlemish: ImageView
    private lateinit var mIvZoom: ImageView
    private lateinit var mIvWhitening: ImageView
    private lateinit var mTvFoundation: TextView
    private lateinit var mTvHairColor: TextView
    private lateinit var mTvRemove: TextView
    private lateinit var mTvZoom: TextView
    private lateinit var mTvBlemish: TextView
    private lateinit var mTvWhitening: TextView
    private lateinit var mIvReset: ImageView
    private lateinit var mBeautyView: BeautyView
    /**
     * The three colour fields stay 0 until onCreate resolves them from resources.
     */
    private var mFocusedColor: Int = 0
    private var mDeFocusedColor: Int = 0
    private var mTextFocusedColor: Int = 0
    /**
     * Set only on P and above, from the "BEAUTYPATH" extra; while null, RetrieveTask reads from
     * internal storage instead.
     */
    private var mPath: String? = null
    /**
     * The currently highlighted tool, null until the first changeClickedImageColor call, which
     * dims it when the next tool is picked.
     */
    private var mIvPrev: ImageView? = null
    private var mLlPrev: LinearLayout? = null
    private var mTvPrev: TextView? = null
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mBeautyPresenter: BeautyPresenter
    /**
     * Written on the main thread for the path case and on a background thread by
     * RetrieveTask.doInBackground.
     */
    private lateinit var mMainBitmap: Bitmap
    private var mBitmapPath:Int = 0
    /**
     * Loading bar, visible while RetrieveTask runs.
     */
    private var mLlloadBarItem: LinearLayout? = null
    /**
     * Index appended to "MyImage" to name the stored image, read below P; 0 when the extra is
     * absent.
     */
    private var myImageVal = 0

    companion object {
        private const val ACTION_BAR_TITLE = "Beautify Image"
    }

    /**
     * Row 0 is the foundation palette and row 1 the hair palette; each starts with a drawable id,
     * not a colour, followed by 25 colour resource ids.
     */
    private val mArrBeauty =
        arrayOf(
            intArrayOf(
                R.drawable.btn_none,
                R.color.colorFoundation01,
                R.color.colorFoundation02,
                R.color.colorFoundation03,
                R.color.colorFoundation04,
                R.color.colorFoundation05,
                R.color.colorFoundation06,
                R.color.colorFoundation07,
                R.color.colorFoundation08,
                R.color.colorFoundation09,
                R.color.colorFoundation010,
                R.color.colorFoundation011,
                R.color.colorFoundation012,
                R.color.colorFoundation013,
                R.color.colorFoundation014,
                R.color.colorFoundation015,
                R.color.colorFoundation016,
                R.color.colorFoundation017,
                R.color.colorFoundation018,
                R.color.colorFoundation019,
                R.color.colorFoundation020,
                R.color.colorFoundation021,
                R.color.colorFoundation022,
                R.color.colorFoundation023,
                R.color.colorFoundation024,
                R.color.colorFoundation025
            ),
            intArrayOf(
                R.drawable.btn_none,
                R.color.colorHair01,
                R.color.colorHair02,
                R.color.colorHair03,
                R.color.colorHair04,
                R.color.colorHair05,
                R.color.colorHair06,
                R.color.colorHair07,
                R.color.colorHair08,
                R.color.colorHair09,
                R.color.colorHair010,
                R.color.colorHair011,
                R.color.colorHair012,
                R.color.colorHair013,
                R.color.colorHair014,
                R.color.colorHair015,
                R.color.colorHair016,
                R.color.colorHair017,
                R.color.colorHair018,
                R.color.colorHair019,
                R.color.colorHair020,
                R.color.colorHair021,
                R.color.colorHair022,
                R.color.colorHair023,
                R.color.colorHair024,
                R.color.colorHair025
            )
        )

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView inflates the layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_beauty)
        // Any exception here only shows a toast and leaves the activity open, possibly with some
        // lateinit views unset.
        try {
            mFocusedColor = ContextCompat.getColor(this, R.color.colorFocused)
            mTextFocusedColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
            mDeFocusedColor = ContextCompat.getColor(this, R.color.colorDeFocused)
            mLlloadBarItem = findViewById(R.id.ll_loadbar)
            mIvFoundation = findViewById(R.id.iv_foundation)
            mIvHairColor = findViewById(R.id.iv_hair_color)
            mIvRemove = findViewById(R.id.iv_remove)
            mIvZoom = findViewById(R.id.iv_zoom)
            mIvBlemish = findViewById(R.id.iv_blemish)
            mIvWhitening = findViewById(R.id.iv_whitening)
            mTvFoundation = findViewById(R.id.tv_foundation)
            mTvHairColor = findViewById(R.id.tv_hair_color)
            mTvRemove = findViewById(R.id.tv_remove)
            mTvZoom = findViewById(R.id.tv_zoom)
            mTvBlemish = findViewById(R.id.tv_blemish)
            mTvWhitening = findViewById(R.id.tv_whitening)
            mBeautyView = findViewById(R.id.beauty_view)
            // Remove starts dimmed, like every tool that is not highlighted.
            mIvRemove.setColorFilter(mDeFocusedColor)
            mTvRemove.setTextColor(mDeFocusedColor)
            setUpActionBar()
            mIvReset = findViewById(R.id.iv_reset)
            // P and up: decode the given path on the main thread. Below P: read the stored-image
            // index and load in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mPath = intent.getStringExtra("BEAUTYPATH")
                if (mPath != null) {
                    mMainBitmap = BitmapFactory.decodeFile(mPath)
                    mBeautyView.bitmap = mMainBitmap
                } else {
                    Toast.makeText(this, "Something Went Wrong...", Toast.LENGTH_SHORT).show()
                    // finish() does not return early; the rest of onCreate still runs and wires up
                    // the views.
                    finish()
                }
            } else {
                myImageVal = intent.getIntExtra(getString(R.string.my_extra),0)
                // The load bar is shown by onPreExecute; the bitmap reaches the BeautyView in
                // onPostExecute.
                RetrieveTask().execute()
            }

            mRvBeauty = findViewById(R.id.rv_beauty)
            mRvBeauty.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            changeClickedImageColor(
                findViewById(R.id.ll_foundation),
                mIvFoundation,
                mTvFoundation
            )
            // This hair palette is replaced at the end of onCreate by the foundation palette,
            // which is the one left showing.
            setBeautyAdapter(true, mArrBeauty[1])
            // Non-cancelable, so progress from the presenter cannot be dismissed by the user;
            // showProgressDialog and dismissProgressDialog need it created first.
            mProgressDialog = ProgressDialog(this)
            mProgressDialog.setCancelable(false)
            mBeautyPresenter = BeautyPresenter(this)
            mIvReset.visibility = GONE
            // Both delays count from now, so the tool row scrolls to its right end at 1.5 s and
            // back to the left at 3 s.
            findViewById<HorizontalScrollView>(R.id.hsv_buttons).postDelayed({
                findViewById<HorizontalScrollView>(R.id.hsv_buttons).fullScroll(View.FOCUS_RIGHT)
            }, 1500)

            findViewById<HorizontalScrollView>(R.id.hsv_buttons).postDelayed({
                findViewById<HorizontalScrollView>(R.id.hsv_buttons).fullScroll(View.FOCUS_LEFT)
            }, 3000)

            // changeClickedImageColor hides the colour list, so each palette tool makes it visible
            // again before setting its adapter.
            findViewById<LinearLayout>(R.id.ll_foundation).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_foundation),
                    mIvFoundation,
                    mTvFoundation
                )
                mRvBeauty.visibility = VISIBLE
                setBeautyAdapter(true, mArrBeauty[0])
            }
            findViewById<LinearLayout>(R.id.ll_hair_color).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_hair_color),
                    mIvHairColor,
                    mTvHairColor
                )
                mRvBeauty.visibility = VISIBLE
                // Hair colours pass false as isFoundation, foundation colours pass true.
                setBeautyAdapter(false, mArrBeauty[1])
            }

            findViewById<LinearLayout>(R.id.ll_remove).setOnClickListener {
                changeClickedImageColor(
                    findViewById(R.id.ll_remove),
                    mIvRemove,
                    mTvRemove
                )
                mBeautyView.eraseShader()
            }

            // The touch listener set here stays only until the next tool tap, because
            // changeClickedImageColor clears it.
            findViewById<LinearLayout>(R.id.ll_zoom).setOnClickListener {
                changeClickedImageColor(findViewById(R.id.ll_zoom), mIvZoom, mTvZoom)
                mBeautyView.setOnTouchListener(MultiTouchListener { })
                findViewById<SeekBar>(R.id.sb_whitener).visibility = GONE
            }

            // Blemish and whitening each show the reset button and their own seek bar; the other
            // bar stays hidden from hideall.
            findViewById<LinearLayout>(R.id.ll_blemish).setOnClickListener {
                changeClickedImageColor(findViewById(R.id.ll_blemish), mIvBlemish, mTvBlemish)
                mIvReset.visibility = VISIBLE
                findViewById<SeekBar>(R.id.sb_blemish).visibility = VISIBLE
            }

            findViewById<LinearLayout>(R.id.ll_whitening).setOnClickListener {
                changeClickedImageColor(findViewById(R.id.ll_whitening), mIvWhitening, mTvWhitening)
                mIvReset.visibility = VISIBLE
                findViewById<SeekBar>(R.id.sb_whitener).visibility = VISIBLE
            }

            // Only the release of the thumb acts, so the presenter runs once per drag, not per
            // step. Releasing at 40 calls processWhiteningBitmap(40f, current view bitmap); 100f
            // is used only if the callback gets no seek bar.
            findViewById<SeekBar>(R.id.sb_whitener).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                }

                override fun onStartTrackingTouch(p0: SeekBar?) {

                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                    // The input is whatever bitmap the view holds at that moment, not mMainBitmap.
                    mBeautyPresenter.processWhiteningBitmap(p0?.progress?.toFloat() ?: 100f,mBeautyView.bitmap)
                }
            })

            findViewById<SeekBar>(R.id.sb_blemish).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Same rule as whitening: one presenter call per release, with the progress as
                    // a float.
                    mBeautyPresenter.processBlemishBitmap(seekBar?.progress?.toFloat() ?: 100f,mBeautyView.bitmap)
                }
            })

            // The target is the current rotation plus 360, so every tap spins once more (0 to 360,
            // then 360 to 720); a fixed target of 360 would not move after the first tap.
            mIvReset.setOnClickListener {
                mIvReset.animate()
                    .rotation(mIvReset.rotation + 360)
                    .setDuration(500)
                    .start()
                findViewById<SeekBar>(R.id.sb_blemish).visibility = GONE
                findViewById<SeekBar>(R.id.sb_whitener).visibility = GONE
                // Reset reloads the photo: from mPath when it came by path, otherwise from internal
                // storage under "MyImage" plus myImageVal.
                RetrieveTask().execute()
            }
            // Final state on opening: foundation highlighted, list visible, foundation palette
            // loaded.
            changeClickedImageColor(
                findViewById(R.id.ll_foundation),
                mIvFoundation,
                mTvFoundation
            )
            mRvBeauty.visibility = VISIBLE
            setBeautyAdapter(true, mArrBeauty[0])
        } catch ( e: Exception){
            Toast.makeText(this,"Something Went Wrong,Try Again!!!",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Moves the highlight from the previous tool, held in the mLlPrev, mIvPrev and mTvPrev fields,
     * to the given one.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun changeClickedImageColor(
        llClicked: LinearLayout,
        ivClicked: ImageView,
        tvClicked: TextView
    ) {
        // Hides both seek bars, the reset button and the colour list before the new tool shows its
        // own controls.
        hideall()
        // Drops the zoom tool's touch listener, so only the zoom tool leaves the view touchable
        // this way.
        mBeautyView.setOnTouchListener(null)
        // The old icon snaps to 0.8 scale while the new one animates to 0.9 over 250 ms; tapping
        // the same tool twice snaps it to 0.8 and animates it back to 0.9.
        this.mIvPrev?.setBackgroundResource(0)
        this.mIvPrev?.scaleX = 0.8f
        this.mIvPrev?.scaleY = 0.8f
        this.mTvPrev?.scaleX = 0.8f
        this.mTvPrev?.scaleY = 0.8f

        this.mIvPrev?.setColorFilter(mDeFocusedColor)
        this.mTvPrev?.setTextColor(mDeFocusedColor)
        ivClicked.setBackgroundResource(R.drawable.focused_bg)
        ivClicked.setColorFilter(mFocusedColor)
        tvClicked.setTextColor(mTextFocusedColor)
        ivClicked.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        tvClicked.animate().scaleX(0.9f).scaleY(0.9f).setDuration(250).start()
        this.mLlPrev = llClicked
        this.mIvPrev = ivClicked
        this.mTvPrev = tvClicked
    }

    /**
     * Called on every tool switch; each tool's click listener then re-shows only its own controls.
     */
    private fun hideall() {
        findViewById<SeekBar>(R.id.sb_whitener).visibility = GONE
        findViewById<SeekBar>(R.id.sb_blemish).visibility = GONE
        mIvReset.visibility = GONE
        mRvBeauty.visibility = GONE
    }

    /**
     * Builds a new adapter each time a palette is chosen. A null colour from the adapter clears
     * the view's shader; any other value is passed to BeautyView.setColor as a resource id.
     */
    private fun setBeautyAdapter(isFoundation: Boolean, colors: IntArray) {
        mRvBeauty.adapter = RvBeautyAdapter(this, colors, isFoundation, object : RvBeautyAdapter.OnClickListener {
                override fun onClick(colorRes: Int?) {
                    if (colorRes == null) {
                        mBeautyView.setNoneShader()
                    } else {
                        mBeautyView.setColor(colorRes)
                    }
                }
            })
    }

    /**
     * The toolbar becomes the action bar with an up arrow; up is routed through
     * onSupportNavigateUp to onBackPressed.
     */
    private fun setUpActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_beauty))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(ACTION_BAR_TITLE)

    }

    /**
     * The inflated menu holds action_done, handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.action_beauty, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The adapter and presenter are released before super.onDestroy(). Any dialog still showing is
     * dismissed so it does not outlive the window. Each is skipped when a failed setup never made it.
     */
    override fun onDestroy() {
        if (::mRvBeauty.isInitialized) mRvBeauty.adapter = null
        if (::mBeautyPresenter.isInitialized) mBeautyPresenter.onDestroy()
        if (::mProgressDialog.isInitialized) dismissProgressDialog()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_done) {
            // The presenter gets the view's final composed bitmap and this activity, which it
            // reaches through the BeautyPresenter.View callbacks below.
            mBeautyPresenter.onDoneClick(mBeautyView.finalBitmap, this)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Presenter callback that hands a processed bitmap to the BeautyView.
     */
    override fun changeBeautyViewBitmap(bitmap: Bitmap) {
        mBeautyView.changeBitmap(bitmap)
    }

    /**
     * Back returns RESULT_OK with no image path extra, unlike finishActivity.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    override fun finishActivity(path: String) {
        // The path is stored under the key from R.string.text_image_path.
        setResult(RESULT_OK, Intent().putExtra(getString(R.string.text_image_path), path))
        finish()
    }

    override fun showPopUp(message: String) {
        // Messages appear as a short Snackbar anchored to the root FrameLayout.
        Snackbar.make(findViewById<FrameLayout>(R.id.fl_root), message, Snackbar.LENGTH_SHORT).show()
    }

    override fun showProgressDialog(message: String) {
        // A dialog already showing is dismissed first, then shown again with the new message.
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
        mProgressDialog.setMessage(message)
        mProgressDialog.show()
    }

    override fun dismissProgressDialog() {
        // Does nothing when the dialog is not showing, so onDestroy can call it unconditionally
        // once the dialog exists.
        if (mProgressDialog.isShowing)
            mProgressDialog.dismiss()
    }

    /**
     * The task is an inner class and holds this activity until it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    inner class RetrieveTask : AsyncTask<String, Void, Boolean>() {
        /**
         * Runs off the main thread. A missing or undecodable image gives false. From P upward the
         * photo came by path, with no "MyImage" file written for it, so it is decoded from mPath.
         */
        override fun doInBackground(vararg params: String): Boolean {
            val utils = SaveUtils(this@BeautyActivity)
            // The storage read is wrapped in runCatching, so a thrown error becomes null; the path
            // decode is not wrapped. A null result returns false and leaves mMainBitmap as it was.
            // With myImageVal 3 the name read is "MyImage3".
            mMainBitmap = (if (mPath != null) BitmapFactory.decodeFile(mPath) else runCatching { utils.loadBitmapFromInternalStorage("MyImage$myImageVal") }.getOrNull()) ?: return false
            return true
        }

        override fun onPostExecute(isLoaded: Boolean?) {
            super.onPostExecute(isLoaded)
            // Runs on the main thread after doInBackground, so touching views is allowed here.
            if (isLoaded!!) {
                mBeautyView.setBitmap(mMainBitmap)
                mLlloadBarItem!!.visibility = GONE
            } else {
                // error message
                Toast.makeText(this@BeautyActivity, "Image Not Supported", Toast.LENGTH_SHORT).show()
                // A failed load closes the screen, whether it was the first load or a reset.
                finish()
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before doInBackground starts, so the bar is visible during
            // the load.
            mLlloadBarItem!!.visibility = VISIBLE
        }
    }
}
