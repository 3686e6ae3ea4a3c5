/*
 * Loads background categories in two stages: NetworkUtils first resolves a URL for the given type,
 * then getData fetches that URL through Retrofit. The work starts as soon as the object is built,
 * and the result or an error message arrives through the optional callback. destroy cancels
 * whichever stage is in flight.
 */
package com.telrania.jeweller.network.getdata

import retrofit2.Call
import retrofit2.Response

import com.telrania.jeweller.network.model.BgModelCategory
import com.telrania.jeweller.network.utils.ApiService
import com.telrania.jeweller.network.utils.NetworkUtils
import com.telrania.jeweller.utils.MyApplication

class GetBackgroundCategories(type: Int, private val mCallback: Callback?) {

    private val mNetworkUtils =
        NetworkUtils()

    /**
     * Null until the URL is resolved; kept so destroy can cancel the request.
     */
    private var mCall: Call<BgModelCategory>? =
        null

    interface Callback {
        fun onCategoriesLoaded(categories: BgModelCategory?)
        fun onError(message: String)
    }

    private fun getData(url: String?) {
        mCall = MyApplication.retrofitInstance.create(
            ApiService::class.java
        ).getBackgroundCategories(url)
        mCall?.enqueue(object :
            retrofit2.Callback<BgModelCategory> {
            override fun onResponse(
                call: Call<BgModelCategory>,
                response: Response<BgModelCategory>
            ) {
                // Retrofit's body() is null for a non-2xx response, so in that case the caller
                // gets null rather than onError.
                mCallback?.onCategoriesLoaded(response.body())
            }

            override fun onFailure(
                call: Call<BgModelCategory>,
                t: Throwable
            ) {
                // A Throwable with no message is reported as the fixed text "Server error".
                mCallback?.onError(t.message ?: "Server error")
                call.cancel()
            }

        })
    }

    private fun getJsonObject(type: Int) {
        mNetworkUtils.getJsonUrl(type, object :
            NetworkUtils.OnJsonResponseListener {
            override fun onFetched(url: String, type: Int) {
                getData(url)
            }

            override fun onError(message: String) {
                mCallback?.onError(message)
            }

        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    /**
     * Placed after the property initializers, which Kotlin runs in order, so mNetworkUtils exists
     * before getJsonUrl is called.
     */
    init {
        getJsonObject(type)
    }

}
