/*
 * Drives the final screen under Robolectric, started the way the crop screen starts it, and checks
 * what the screen shows and what it starts. finalIntent writes a real 300 x 200 PNG into
 * Pictures/<app name> and passes that path. Each test builds FinalActivity from this intent, waits
 * for the more-apps grid to fill, and reads the labels with the recursive texts helper. Button
 * checks read the shadow's started-activity queue, and nextStartedActivity removes one intent per
 * call, so clicks and reads must stay paired in order. One test swaps MyApplication's static
 * retrofit field for a canned backend and puts null back afterwards.
 */
package com.telrania.jeweller

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.utils.MyApplication
import com.telrania.jeweller.view.FinalActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class FinalActivityTest {
    /**
     * This is a getter, so each use asks Robolectric for the current test's application instead of
     * keeping one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.device()
        // As on a device, the public Pictures folder lies in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
    }

    /** As the crop screen opens the final screen: the saved PNG (Pictures/<app name>) under text_image_path. */
    private fun finalIntent(): Intent {
        // The folder is resolved through the redirected public Pictures directory set in setUp, so
        // it lands inside Robolectric's external storage.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name))
        // mkdirs runs first because the folder does not exist in a fresh sandbox, and the PNG
        // write would fail without it.
        val file = File(dir.apply { mkdirs() }, "final.png")
        // ImageIO writes real PNG bytes, so the share check can later decode the shared stream and
        // compare 300 x 200.
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB), "png", file)
        // The path is stored under the text_image_path string resource, which is the same key the
        // screen reads.
        return Intent(app, FinalActivity::class.java).putExtra(app.getString(R.string.text_image_path), file.path)
    }

    /**
     * Walks the tree depth-first in child order, so a grid of item views gives their labels in
     * list order. Views that are not TextViews add nothing.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun finalScreenSharesTheImageAndListsMoreApps() {
        val start = finalIntent()
        val final = Robolectric.buildActivity(FinalActivity::class.java, start).setup().get()

        // refCode 1462 has four apps; the third is left out.
        val grid = final.findViewById<RecyclerView>(R.id.rv_more_apps_final)
        // The list arrives asynchronously. Waiting for children keeps the assertion from reading
        // an empty RecyclerView.
        TestSupport.idleUntil("more apps of refCode 1462") { grid.childCount > 0 }
        assertEquals(listOf("Photo Frames", "Collage Maker", "Hair Styler"), texts(grid))
        // Child 2 is the third shown row. The expected store link is Hair Styler's, so the click
        // follows the shown item and not the backend's third entry.
        grid.getChildAt(2).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=com.example.hairstyler",
            shadowOf(final).nextStartedActivity.dataString)

        // In this test setup the ad container and the Facebook and Instagram rows are all expected
        // to be hidden.
        assertEquals(View.GONE, final.findViewById<View>(R.id.native_ad_container_final).visibility)
        assertEquals(View.GONE, final.findViewById<View>(R.id.ll_facebook).visibility)
        assertEquals(View.GONE, final.findViewById<View>(R.id.ll_instagram).visibility)

        final.findViewById<View>(R.id.ll_share).performClick()
        val chooser = shadowOf(final).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share wraps an ACTION_SEND inside a chooser, so the real intent is read from the
        // chooser's EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The stream Uri must come from the app's own provider authority, not be a raw file Uri.
        assertEquals("com.telrania.jeweller.provider", stream.authority)
        // Reading the Uri back through the content resolver proves the provider serves the PNG
        // that finalIntent wrote.
        val shared = app.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(300 to 200, shared.width to shared.height)

        val developer = "https://play.google.com/store/apps/developer?id=Sample+Studio"
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } }
        // Registers a fake store activity so the package manager can resolve the developer-page
        // intent aimed at com.android.vending. More is then expected to target that package.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(developer)).setPackage("com.android.vending"), store)
        final.findViewById<View>(R.id.ll_more).performClick()
        val more = shadowOf(final).nextStartedActivity
        assertEquals(developer to "com.android.vending", more.dataString to more.`package`)

        final.findViewById<View>(R.id.ll_album).performClick()
        // Album closes the final screen rather than starting another activity.
        assertTrue(final.isFinishing)
    }

    @Test
    fun aMoreAppsListOfTwoIsShownWhole() {
        // A two-entry list. The grid must show both, in order, unlike the four-entry list, where
        // the third is dropped.
        val two = """{"iconUrl":"http://backend.example:1337/img/","list":[{"icon":"a.png","name":"One","appId":"a"},{"icon":"b.png","name":"Two","appId":"b"}]}"""
        // The field is static, so set is called with a null receiver.
        val retrofit = MyApplication::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        // The interceptor answers every request with the JSON above and never opens a socket.
        retrofit.set(null, Retrofit.Builder().baseUrl("http://backend.example:1337/parse/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("application/json"), two)).build()
            }.build()).build())
        try {
            val final = Robolectric.buildActivity(FinalActivity::class.java, finalIntent()).setup().get()
            val grid = final.findViewById<RecyclerView>(R.id.rv_more_apps_final)
            TestSupport.idleUntil("the two apps") { grid.childCount > 0 }
            assertEquals(listOf("One", "Two"), texts(grid))
        } finally {
            // Null lets the app build its own Retrofit again. It runs in finally so a failed
            // assertion cannot leak the fake backend into later tests.
            retrofit.set(null, null)
        }
    }

    @Test
    fun ratingDialogUntilRatedOrSuggested() {
        val start = finalIntent()
        var prefs: SharedPreferences? = null
        // Runs the same flow once for each dialog choice. The preferences from the previous round
        // are cleared first, so every round starts as a first visit.
        for (choice in listOf(R.id.tv_rating, R.id.tv_suggestions)) {
            prefs?.edit()?.clear()?.commit()
            val first = Robolectric.buildActivity(FinalActivity::class.java, start).setup().get()
            // getPreferences is the activity-scoped file, so it is the same file every
            // FinalActivity instance reads.
            prefs = first.getPreferences(Context.MODE_PRIVATE)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(choice).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
            // Either choice stores count 1.
            assertEquals(1, prefs.getInt("count", 0))
            val asked = shadowOf(first).nextStartedActivity
            if (choice == R.id.tv_rating) {
                assertEquals("market://details?id=com.telrania.jeweller", asked.dataString)
            } else {
                // Suggestions opens a chooser, and the wrapped mail intent must carry the feedback
                // address.
                val mail = asked.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                assertEquals(listOf("feedback@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
            }

            // A second launch must not add a shown dialog, so a rating or a suggestion suppresses
            // the prompt from then on.
            val shown = ShadowDialog.getShownDialogs().size
            Robolectric.buildActivity(FinalActivity::class.java, start).setup()
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
        }
    }
}
