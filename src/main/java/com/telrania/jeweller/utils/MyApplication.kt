/*
 * Application subclass that stores itself as a process-wide instance in onCreate and initializes
 * the Parse SDK there with a fixed application id and server, while its companion lazily builds
 * one shared Retrofit client.
 */
package com.telrania.jeweller.utils

import retrofit2.Retrofit

import android.app.Application
import android.content.Context

import retrofit2.converter.gson.GsonConverterFactory

import com.parse.Parse

class MyApplication : Application() {

    companion object {

        private const val BASE_URL: String = "http://backend.example:1337/parse/"

        private var mInstance: MyApplication? = null

        private var retrofit: Retrofit? = null

        @Synchronized
        fun getInstance(): MyApplication? {
            return mInstance
        }

        /**
         * Built with the Gson converter on first access and reused on every later access.
         */
        val retrofitInstance: Retrofit get() {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }

            return retrofit!!
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this

        Parse.initialize(
            Parse.Configuration.Builder(this)
                .applicationId("YOUR_APP_ID")
                .clientKey("")
                .server("http://parse-server.example:1337/parse")
                .build()
        )
    }
}
