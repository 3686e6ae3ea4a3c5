package com.telrania.jeweller

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/** What Android and a device give the app before it runs, and a wait for the stubs/ backend. */
object TestSupport {

    /** Retrofit calls back on the main thread as on a device; Picasso's provider as the manifest's. */
    fun device() {
        System.setProperty("java.vm.name", "Dalvik")
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    /** Runs the main looper on real time until [done] holds, or fails after [timeoutMs]. */
    fun idleUntil(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) {
        val start = System.currentTimeMillis()
        var last = start
        while (!done()) {
            val now = System.currentTimeMillis()
            if (now - start > timeoutMs) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(now - last + 1, TimeUnit.MILLISECONDS)
            last = now
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Back asks first: the dialog's negative button stays, its positive one leaves. Gives its message. */
    fun backAsksBeforeLeaving(activity: Activity): CharSequence? {
        activity.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        val message = ask.findViewById<TextView>(android.R.id.message)?.text
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        return message
    }
}
