/*
 * Builds MainActivity through its whole startup, then waits in two stages through
 * TestSupport.idleUntil: first until the more-apps grid has items, then until two wall-clock
 * seconds have passed. The decor view is then drawn into an ARGB bitmap, written as a PNG, and its
 * visible tree is printed.
 */
package com.telrania.jeweller

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (`./build.sh start`, not one of the tests): MyApplication, then the launcher MainActivity,
 * with native graphics; waits for the backend's more apps, writes target/start.png, prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        TestSupport.device()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_moreapps_main)
        TestSupport.idleUntil("the more apps") { (grid.adapter?.itemCount ?: 0) > 0 }
        // The icons give nothing to count, so the wait is a fixed deadline two seconds ahead.
        val icons = System.currentTimeMillis() + 2_000
        TestSupport.idleUntil("the icons") { System.currentTimeMillis() > icons }
        val root = activity.window.decorView
        // The size comes from the layout that setup() performed; a zero width or height would make
        // createBitmap throw.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.simpleName} ${root.width}x${root.height}, screen written to target/start.png")
        print(root, "")
    }

    private fun print(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Ids of 0 or below are skipped; getResourceEntryName throws for an id with no resource
        // entry, and runCatching turns that into no id.
        val id = if (view.id > 0) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        // A view with neither id nor text prints no line, but its children still print, one indent
        // deeper.
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
