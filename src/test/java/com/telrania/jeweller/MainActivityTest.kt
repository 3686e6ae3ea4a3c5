package com.telrania.jeweller

import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = TestSupport.device()

    @Test
    fun startsWithMoreAppsFromTheBackend() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_moreapps_main)
        TestSupport.idleUntil("more apps of refCode 1461") { (grid.adapter?.itemCount ?: 0) > 0 }
        assertEquals(4, grid.adapter!!.itemCount)
    }
}
