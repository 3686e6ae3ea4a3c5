package com.telrania.jeweller.network.getdata

import a6.b_2
import a6.d_2
import a6.r_2

import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.network.utils.ApiService
import com.telrania.jeweller.network.utils.NetworkUtils
import com.telrania.jeweller.utils.MyApplication

/**
 * Loads on construction: first the URL for the given type, then the app list from that URL.
 */
class GetMoreApps(type: Int, private val mCallBack: Callback?) {

    private val mNetworkUtils =
        NetworkUtils()

    private var mCall: b_2<MoreAppsModel>? =
        null

    interface Callback {
        fun onMoreAppsLoaded(moreApps: MoreAppsModel?)
    }

    private fun getData(url: String?) {
        mCall = MyApplication.retrofitInstance.b(
            ApiService::class.java
        ).getMoreApps(url)
        mCall?.v(object :
            d_2<MoreAppsModel> {
            override fun onResponse(
                call: b_2<MoreAppsModel>,
                response: r_2<MoreAppsModel>
            ) {
                mCallBack?.onMoreAppsLoaded(response.a())
            }

            // Failures here and in onError below are not passed on, so the callback fires only
            // when a response arrives.
            override fun onFailure(call: b_2<MoreAppsModel>, t: Throwable) {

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

            }
        })
    }

    /**
     * Cancels both stages, whichever is in progress.
     */
    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    /**
     * Kept below the properties, which initialise in textual order, so mNetworkUtils is set first.
     */
    init {
        getJsonObject(type)
    }

}
