/*
 * Checks that backend errors reach each presenter's view as popups. The view is a dynamic Proxy
 * that records every interface call, by name and arguments, into calls. First, Edit2Presenter asks
 * for a refCode with no data. Second, MyApplication's static Retrofit is swapped for one whose
 * interceptor throws, getSuits runs, and the field is restored in finally. The expected order
 * differs: for the missing row the progress dialog is dismissed before the popup, and for the
 * failed fetch after it.
 */
package com.telrania.jeweller

import com.telrania.jeweller.presenters.Edit2Presenter
import com.telrania.jeweller.presenters.EditPresenter
import com.telrania.jeweller.utils.MyApplication
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.lang.reflect.Proxy

/** The backend's failures reach the presenters' popups: no Parse row for a refCode, a failed fetch. */
@RunWith(RobolectricTestRunner::class)
class NetworkErrorsTest {
    @Before
    fun setUp() = TestSupport.device()

    /**
     * Shared by both halves and cleared between them, so each list holds one presenter's calls.
     */
    private val calls = mutableListOf<String>()

    /** A screen that records what the presenter asks of it. */
    private inline fun <reified V> view(): V = Proxy.newProxyInstance(V::class.java.classLoader, arrayOf(V::class.java)) { _, m, args ->
        calls += m.name + (args?.joinToString(",", "(", ")") ?: ""); null
    } as V

    @Test
    fun unknownRefCodeAndFailedFetchReachThePopups() {
        Edit2Presenter(view()).getSubCategory(9999)
        // Waits for exactly three recorded calls before comparing the order.
        TestSupport.idleUntil("the Parse error") { calls.size == 3 }
        assertEquals(listOf("showProgressDialog(loading...)", "dismissProgressDialog",
            "showPopUp(failed to retrieve images, Try again)"), calls)

        calls.clear()
        val retrofit = MyApplication::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        retrofit.set(null, Retrofit.Builder().baseUrl("http://backend.example:1337/parse/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { throw IOException("no network") }.build()).build())
        try {
            EditPresenter(view()).getSuits()
            TestSupport.idleUntil("the failed fetch") { calls.size == 3 }
        } finally {
            retrofit.set(null, null)
        }
        assertEquals(listOf("showProgressDialog(loading suits...)", "showPopUp(failed to retrieve suits, Try again)",
            "dismissProgressDialog"), calls)
    }
}
