/*
 * Asks the Parse backend for the "AppXML" row with a given refCode and reports the URL of its
 * attached jsonFile, along with that refCode, to a listener. The query object lives as long as the
 * instance, so cancel() stops whichever lookup getJsonUrl last started on it.
 */
package com.telrania.jeweller.network.utils

import android.util.Log

import com.parse.GetCallback
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery

import java.util.Arrays

class NetworkUtils {

    private val query: ParseQuery<ParseObject> = ParseQuery.getQuery("AppXML")

    fun cancel() {
        query?.cancel()
    }

    interface OnJsonResponseListener {
        fun onFetched(jsonFileUrl: String, refCode: Int)
        fun onError(message: String)
    }

    fun getJsonUrl(refCode: Int, listener: OnJsonResponseListener) {
        try {
            // Only these two columns are fetched, and the callback reads just jsonFile.
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"))
            query.whereEqualTo("refCode", refCode)
            query.getFirstInBackground(GetCallback<ParseObject> { parseObject, parseException ->
                when (parseException) {
                    null -> {
                        val jsonFile = parseObject.get("jsonFile") as ParseFile
                        listener.onFetched(jsonFile.url, refCode)
                        Log.e("url", jsonFile.url)
                    }
                    else -> {
                        listener.onError("Server error")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Catches failures raised while setting up or starting the query; a null exception
            // message falls back to "Server error".
            listener.onError(e.message ?: "Server error")
        }
    }
}
