/*
 * Checks the home screen from launch to exit under Robolectric. The main test starts MainActivity
 * from the package's launch intent, waits for the more-apps grid, then runs share, the timed promo
 * button, Start and the back-pressed exit dialog in that order. It drains the shadow's
 * started-activity queue after each click. Other tests cut connectivity or feed empty models, then
 * read Snackbar text through popup. failHttp writes MyApplication's static retrofit field, and the
 * @After hook resets it, so no test leaves a failing client behind.
 */
package com.telrania.jeweller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.utils.MyApplication
import com.telrania.jeweller.view.MainActivity
import com.telrania.jeweller.view.PreviewActivity
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = TestSupport.device()

    /**
     * JUnit runs this even when a test fails, so the app's own Retrofit always comes back.
     */
    @After
    fun network() = failHttp(false)

    /** The start as Android makes it (MyApplication, then the launcher), then the home screen's job. */
    @Test
    fun homeSharesPromotesStartsAndAsksBeforeExit() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates the Application class named in the manifest, so the app object must
        // be MyApplication.
        assertTrue(app is MyApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry of the manifest must resolve to MainActivity.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The window must carry FLAG_FULLSCREEN.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        val grid = activity.findViewById<RecyclerView>(R.id.rv_moreapps_main)
        // The wait uses the adapter's itemCount, which counts loaded items whether or not rows
        // have been laid out.
        TestSupport.idleUntil("more apps of refCode 1461") { (grid.adapter?.itemCount ?: 0) == 4 }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_moreapps_main).visibility)

        activity.findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must contain the store link to this app itself.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!
            .contains("https://play.google.com/store/apps/details?id=com.telrania.jeweller"))

        // The promo icon: refCode 1460's first app until the second 3 s tick, then on in turn.
        val promo = activity.findViewById<View>(R.id.btn_promo)
        var store: Intent? = null
        // The promo list loads on its own schedule. Each try clicks and reads the queue, and the
        // loop stops at the first click that started something.
        TestSupport.idleUntil("apps of refCode 1460") {
            promo.performClick(); store = shadowOf(activity).nextStartedActivity; store != null
        }
        // Promo clicks open the Play Store app, with the app id in the id query parameter.
        assertEquals("com.android.vending", store!!.`package`)
        assertEquals("com.example.photoframes", store!!.data!!.getQueryParameter("id"))
        for (id in listOf("com.example.photoframes", "com.example.collagemaker", "com.example.facesketch",
                "com.example.photoframes")) {
            // Each idleFor advances the clock by 3 s. The expected ids return to the first app on
            // the fourth tick, so the test expects a cycle of three apps.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
            promo.performClick()
            assertEquals(id, shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("id"))
        }

        // Start: no interstitial fills, so the preview opens at once.
        activity.findViewById<View>(R.id.btn_start).performClick()
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        // The preview built from Start's intent stays open, so the intent carries everything the
        // preview needs.
        assertFalse(Robolectric.buildActivity(PreviewActivity::class.java, preview).setup().get().isFinishing)

        // Back: the exit dialog with refCode 1461's apps; Cancel stays, a row opens the store, OK finishes.
        TestSupport.idleUntil("the exit list") { field(activity, "mMoreAppsExitModel") != null }
        // Back shows a dialog instead of finishing once the exit model is loaded, which the wait
        // above ensures.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        val exitList = dialog.findViewById<RecyclerView>(R.id.rv_exit)
        // Rows are laid out after the dialog shows, so the test waits for exactly four children.
        TestSupport.idleUntil("the exit rows") { exitList.childCount == 4 }
        assertEquals(listOf("Photo Frames", "Collage Maker", "Face Sketch", "Hair Styler"),
            (0 until 4).map { exitList.getChildAt(it).findViewById<TextView>(R.id.item_tv_moreapp_main).text.toString() })
        // A row click opens that row's app in the store and leaves the dialog flow running.
        exitList.getChildAt(1).performClick()
        assertEquals("com.example.collagemaker", shadowOf(activity).nextStartedActivity.data!!.getQueryParameter("id"))
        dialog.findViewById<View>(R.id.bt_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The second back shows the same dialog object again, so the dialog is kept and reused.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.bt_ok).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineShowsPopupsAndHidesMoreApps() {
        val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected Wi-Fi network becomes the active network, so any connectivity check
        // fails.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.DISCONNECTED))
        // HTTP must fail as well, because the check above does not stop Retrofit requests.
        failHttp(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Turn On Internet for more cool apps", popup(activity))
        activity.findViewById<View>(R.id.btn_promo).performClick()
        // The promo button checks connectivity on each tap and shows its own message.
        assertEquals("No Internet connection", popup(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_moreapps_main).visibility)
        activity.onBackPressed()
        // Offline, back finishes the activity directly, and no exit dialog appears.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anEmptyMoreAppsListHidesTheSection() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_moreapps_main)
        TestSupport.idleUntil("more apps of refCode 1461") { (grid.adapter?.itemCount ?: 0) == 4 }
        // An empty model arriving after the real list has loaded still hides the section and shows
        // the popup.
        activity.setMoreAppsAdapter(MoreAppsModel("http://backend.example:1337/img/", arrayListOf()))
        assertEquals("Kindly Turn on Internet connection for More Apps", popup(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_moreapps_main).visibility)
        // An empty promo list: the promo button opens nothing.
        activity.onAdAppsLoaded(MoreAppsModel("http://backend.example:1337/img/", arrayListOf()))
        activity.findViewById<View>(R.id.btn_promo).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** The text of the Snackbar on screen once the earlier one has gone. */
    private fun popup(activity: Activity): String? {
        // idleFor also moves the clock, not just the queued tasks, which lets the timed Snackbar
        // transitions finish.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Searches depth-first for Material's snackbar_text id and returns the first match, or
        // null when no Snackbar is shown.
        fun find(v: View): TextView? = if (v.id == com.google.android.material.R.id.snackbar_text) v as TextView
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.text?.toString()
    }

    /**
     * Reads a private field by reflection. The exit test uses it to know when the exit list has
     * arrived.
     */
    private fun field(o: Any, name: String): Any? =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** With [fail], every HTTP fetch of the app fails as with no network; else the app builds its own. */
    private fun failHttp(fail: Boolean) {
        // Null means no override. A non-null client's interceptor throws IOException on every
        // call, which Retrofit reports as a failed request.
        val failing = if (!fail) null else Retrofit.Builder().baseUrl("http://backend.example:1337/parse/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { throw IOException("no network") }.build()).build()
        MyApplication::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, failing)
    }
}
