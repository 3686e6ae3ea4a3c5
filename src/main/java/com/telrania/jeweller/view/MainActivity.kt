/*
 * Runs the app's start screen, which shows a grid of promoted apps, a rotating promo icon, a share
 * button and a start button that leads to PreviewActivity. onCreate builds the views, preloads an
 * interstitial and asks MainPresenter for three lists. The lists come back through the
 * MainPresenter.View callbacks: setMoreAppsAdapter fills the grid, onAdAppsLoaded starts the promo
 * rotation and onMoreAppsForExitLoaded stores the list for the exit dialog. The promo runnable and
 * the promo click share mAdAppsModel and mALPos. The lateinit fields are set only inside
 * onCreate's try block, so later callbacks rely on that block having run.
 */
package com.telrania.jeweller.view

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvMoreAppsAdapter
import com.telrania.jeweller.admobAds.loadInterstitial
import com.telrania.jeweller.admobAds.showInterstitial
import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.presenters.MainPresenter
import com.telrania.jeweller.utils.CheckNetworkStatus
import com.telrania.jeweller.utils.MyUtils
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

class MainActivity : AppCompatActivity(), MainPresenter.View {


    private lateinit var myUtils: MyUtils
    private lateinit var mMainPresenter: MainPresenter
    private lateinit var mCheckNetworkStatus: CheckNetworkStatus
    private lateinit var mRvMoreApps: RecyclerView
    private var mRvMoreAppsExit: RecyclerView? = null
    private lateinit var mScale: Animation
    private var mHandler: Handler? = null
    private var mScreenHeight: Int = 0
    private var mScreenWidth: Int = 0
    private var mCount = 0
    /**
     * Index of the promo entry whose icon is currently shown. The promo click reads it, so a tap
     * opens the app the user sees rather than the next one in mCount.
     */
    private var mALPos: Int = 0
    private var mAdAppsModel: MoreAppsModel? = null
    private var mMoreAppsExitModel: MoreAppsModel? = null
    private lateinit var mExitDialog: Dialog
    /**
     * Rotates the promo icon every 3000 ms. Each run shows entry mCount, records it in mALPos,
     * then advances and wraps. With a list of 3 the icons cycle 0, 1, 2, 0. An empty list ends the
     * rotation because nothing is reposted. Any exception, such as a null model, is caught and
     * printed before postDelayed runs, so the rotation stops there.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                if (mAdAppsModel?.list!!.isNotEmpty()) {
                    mALPos = mCount;
                    Picasso.get().load(mAdAppsModel!!.iconUrl + mAdAppsModel?.list?.get(mALPos)!!.icon)
                        .into(findViewById<ImageView>(R.id.btn_promo));
                    mCount++
                    if (mCount == mAdAppsModel?.list?.size) mCount = 0;
                    mHandler!!.postDelayed(this, 3000)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows or hides the more-apps section. The offline case also tells the user why the section
     * disappears.
     */
    private fun enableOnlineMode(online: Boolean) {
        if (online) {
            findViewById<LinearLayout>(R.id.ll_moreapps_main).visibility = View.VISIBLE
        } else {
            showPopUp("Kindly Turn on Internet connection for More Apps")
            findViewById<LinearLayout>(R.id.ll_moreapps_main).visibility = View.GONE
        }
    }

    /**
     * Opens the store details page for appId, pinned to the com.android.vending package. If no
     * activity handles that intent, the ActivityNotFoundException becomes a popup. The network
     * check runs first, so offline taps never start an intent.
     */
    private fun openPlayStore(appId: String) {
        if (mCheckNetworkStatus.isNetworkAvailable(this)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appId")
                intent.setPackage("com.android.vending")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                showPopUp("Unable to find play store app")
            }
        } else showPopUp(getString(R.string.text_enable_internet)) //Notify Internet connection
    }


    fun openPreviewActivity() {
        val goPreview = Intent(this@MainActivity, PreviewActivity::class.java)
        startActivity(goPreview)
    }

    /**
     * Snackbar anchored to the root scroll view, so it requires activity_main to be the content
     * view.
     */
    private fun showPopUp(mMsg: String) {
        Snackbar.make(findViewById<NestedScrollView>(R.id.nsv_root_main), mMsg, Snackbar.LENGTH_SHORT).show()
    }


    /**
     * Starts the icon rotation 3 s after the ad list arrives. Each call creates a fresh Handler
     * and posts mRunnable on it.
     */
    override fun onAdAppsLoaded(moreAppsModel: MoreAppsModel) {
        this.mAdAppsModel = moreAppsModel;
        Log.i("moreappssize", " + " + mAdAppsModel!!.list.size)
        mHandler = Handler();
        mHandler!!.postDelayed(mRunnable, 3000)
    }

    /**
     * Shows the exit dialog only when online and the exit list has been loaded; otherwise back
     * finishes at once. The dialog is not cancelable, so it closes only through bt_ok, which also
     * finishes, or bt_cancel. The layout is set again on every press, so the views, listeners and
     * adapter are rebuilt each time.
     */
    override fun onBackPressed() {
        if (mCheckNetworkStatus.isNetworkAvailable(this) && mMoreAppsExitModel != null) {
            mExitDialog.setContentView(R.layout.layout_exit)
            mExitDialog.setCancelable(false)
            mRvMoreAppsExit = mExitDialog.findViewById(R.id.rv_exit)
            // Three columns for the exit list, against four on the main grid.
            mRvMoreAppsExit?.layoutManager = GridLayoutManager(this, 3)
            mExitDialog.findViewById<View>(R.id.bt_ok).setOnClickListener {
                mExitDialog.dismiss()
                finish()
            }
            mExitDialog.findViewById<Button>(R.id.bt_cancel).setOnClickListener {
                mExitDialog.dismiss()

            }
            if (mRvMoreAppsExit != null) {
                mRvMoreAppsExit?.adapter =
                    RvMoreAppsAdapter(this, mMoreAppsExitModel!!,
                        object : RvMoreAppsAdapter.OnClickListener {
                            override fun onAppClicked(appId: String) {
                                openPlayStore(appId)
                            }
                        })

            }
            mExitDialog.show();
        } else finish()

    }

    /**
     * Sets up the full-screen layout before any findViewById, then initialises the fields used by
     * the callbacks. Any exception inside the setup shows a toast and finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_main)
        MobileAds.initialize(this);
        try {
            val mDisplayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(mDisplayMetrics);
            mScreenHeight = mDisplayMetrics.heightPixels;
            mScreenWidth = mDisplayMetrics.widthPixels;
            val adId = getString(R.string.admob_full_id);
            // Preloads the interstitial with an empty callback, so the start button can try to
            // show it later.
            loadInterstitial(this, adId) {}
            myUtils = MyUtils(this)
            mMainPresenter = MainPresenter(this)
            mCheckNetworkStatus = CheckNetworkStatus()
            mRvMoreApps = findViewById(R.id.rv_moreapps_main)
            mRvMoreApps.layoutManager = GridLayoutManager(this, 4)
            mScale = AnimationUtils.loadAnimation(this, R.anim.scale)
            mExitDialog = Dialog(this)
            // Three async requests. Their results arrive through setMoreAppsAdapter,
            // onMoreAppsForExitLoaded and onAdAppsLoaded, in whatever order the presenter delivers
            // them.
            mMainPresenter.loadMoreApps()
            mMainPresenter.loadMoreAppsExit()
            mMainPresenter.loadAdApps()
            // The same Animation instance is attached to both the promo and the share buttons.
            findViewById<ImageView>(R.id.btn_promo).animation = mScale
            findViewById<ImageView>(R.id.btn_share).animation = mScale
            findViewById<ImageView>(R.id.btn_start).setOnClickListener {
                // The preview screen opens from the interstitial's completion callback, not
                // directly from the click.
                showInterstitial(this, adId) {
                    openPreviewActivity()
                }
            }
            findViewById<ImageView>(R.id.btn_promo).setOnClickListener {
                // Without the loaded ad model, or when offline, the click only shows a popup. An
                // empty ad list opens nothing.
                if (mCheckNetworkStatus.isNetworkAvailable(this) && mAdAppsModel != null) {
                    mAdAppsModel!!.list.getOrNull(mALPos)?.let { openPlayStore(it.appId) }
                } else {
                    showPopUp("No Internet connection")
                }

            }
            // Shares a plain-text message with the app's store link through the system chooser.
            findViewById<ImageView>(R.id.btn_share).setOnClickListener {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Jeweller")
                var shareMessage = "\nJeweller\n\n"
                shareMessage =
                    "${shareMessage}https://play.google.com/store/apps/details?id=com.telrania.jeweller&hl=en \n\n"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                startActivity(Intent.createChooser(shareIntent, "choose one"))
            }
            // When offline, only a popup is shown. The section keeps whatever visibility the
            // layout gives it until setMoreAppsAdapter runs.
            if (mCheckNetworkStatus.isNetworkAvailable(this)) enableOnlineMode(true)
            else showPopUp("Turn On Internet for more cool apps")
        } catch (e: Exception) {
            Toast.makeText(this, "Something went wrong,Try Again!!!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Detaches both adapters and removes pending promo runs, so the handler does not keep
     * reposting after the activity ends.
     */
    override fun onDestroy() {
        mMainPresenter.onDestroy()
        mRvMoreApps.adapter = null
        mRvMoreAppsExit?.adapter = null
        mHandler?.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    override fun onMoreAppsForExitLoaded(moreAppsModel: MoreAppsModel) {
        mMoreAppsExitModel = moreAppsModel
    }

    /**
     * Asks the start button's parent to give that button focus before super.onResume runs.
     */
    override fun onResume() {
        findViewById<ImageView>(R.id.btn_start).parent.requestChildFocus(
            findViewById<ImageView>(R.id.btn_start),
            findViewById<ImageView>(R.id.btn_start)
        )
        super.onResume()

    }

    /**
     * Installs the grid adapter, whose taps go to openPlayStore. An empty list hides the section
     * and shows the internet popup; a non-empty list shows it.
     */
    override fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel) {
        mRvMoreApps.adapter = (RvMoreAppsAdapter(this,
            moreAppsModel,
            object : RvMoreAppsAdapter.OnClickListener {
                override fun onAppClicked(appId: String) {
                    openPlayStore(appId)
                }
            })
                )
        if (moreAppsModel.list.isEmpty())
            enableOnlineMode(false)
        else enableOnlineMode(true)

    }
}
