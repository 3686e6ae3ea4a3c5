/*
 * Resolves a URL for the given type through NetworkUtils, then loads the list of other apps from
 * it with Retrofit. The callback has only a success method, and both failure handlers are empty. A
 * caller therefore hears nothing when either stage fails. The request starts on construction, and
 * destroy cancels both stages.
 */
package com.telrania.jeweller.network.getdata

import retrofit2.Call
import retrofit2.Response

import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.network.utils.ApiService
import com.telrania.jeweller.network.utils.NetworkUtils
import com.telrania.jeweller.utils.MyApplication

class GetMoreApps(type: Int, private val mCallBack: Callback?) {

    private val mNetworkUtils =
        NetworkUtils()

    /**
     * Null until the URL lookup succeeds; destroy cancels it if set.
     */
    private var mCall: Call<MoreAppsModel>? =
        null

    interface Callback {
        fun onMoreAppsLoaded(moreApps: MoreAppsModel?)
    }

    private fun getData(url: String?) {
        mCall = MyApplication.retrofitInstance.create(
            ApiService::class.java
        ).getMoreApps(url)
        mCall?.enqueue(object :
            retrofit2.Callback<MoreAppsModel> {
            override fun onResponse(
                call: Call<MoreAppsModel>,
                response: Response<MoreAppsModel>
            ) {
                // The body is null when the server answers with a non-2xx status, and it is passed
                // on unchanged.
                mCallBack?.onMoreAppsLoaded(response.body())
            }

            override fun onFailure(call: Call<MoreAppsModel>, t: Throwable) {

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

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    /**
     * Runs after the fields above are initialised, since Kotlin applies property initializers and
     * init blocks in source order.
     */
    init {
        getJsonObject(type)
    }

}
