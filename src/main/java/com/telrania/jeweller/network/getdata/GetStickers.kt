/*
 * Loads stickers for a type by first asking NetworkUtils for the URL and then enqueuing a Retrofit
 * call to it. Results and errors from either stage go to the optional callback. The chain begins
 * in init, so creating the object starts network work, and destroy stops it at whichever stage is
 * active.
 */
package com.telrania.jeweller.network.getdata

import retrofit2.Call
import retrofit2.Response

import com.telrania.jeweller.network.model.StickersModel
import com.telrania.jeweller.network.utils.ApiService
import com.telrania.jeweller.network.utils.NetworkUtils
import com.telrania.jeweller.utils.MyApplication

class GetStickers(type: Int, private val mCallback: Callback?) {

    private val mNetworkUtils =
        NetworkUtils()

    /**
     * Holds the enqueued request once the URL is known, so destroy can cancel it.
     */
    private var mCall: Call<StickersModel>? =
        null

    interface Callback {
        fun onStickersLoaded(stickers: StickersModel?)
        fun onError(message: String)
    }

    private fun getData(url: String?) {
        mCall = MyApplication.retrofitInstance.create(
            ApiService::class.java
        ).getStickers(url)
        mCall?.enqueue(object :
            retrofit2.Callback<StickersModel> {
            override fun onResponse(
                call: Call<StickersModel>,
                response: Response<StickersModel>
            ) {
                // Receives null instead of an error for non-2xx responses, since Retrofit leaves
                // body() null then.
                mCallback?.onStickersLoaded(response.body())
            }

            override fun onFailure(
                call: Call<StickersModel>,
                t: Throwable
            ) {
                // A failure without a message is reported as "Server error".
                mCallback?.onError(t.message ?: "Server error")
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
     * Kept last so that mNetworkUtils, initialised earlier in source order, is ready when
     * getJsonUrl runs.
     */
    init {
        getJsonObject(type)
    }

}
