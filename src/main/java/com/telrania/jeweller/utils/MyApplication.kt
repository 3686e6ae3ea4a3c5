package com.telrania.jeweller.utils

import a6.s_2

import android.app.Application
import android.content.Context

import b6.a_2

import com.parse.Parse

class MyApplication : Application() {

    companion object {

        private const val BASE_URL: String = "http://backend.example:1337/parse/"

        private var mInstance: MyApplication? = null

        private var retrofit: s_2? = null

        @Synchronized
        fun getInstance(): MyApplication? {
            return mInstance
        }

        fun getRetrofitInstance(): s_2 {
            if (retrofit == null) {
                retrofit = s_2.b_2()
                    .b(BASE_URL)
                    .a(a_2.f())
                    .d()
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
