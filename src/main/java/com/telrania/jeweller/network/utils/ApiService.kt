/*
 * Retrofit GET requests with no fixed path: the @Url argument becomes the request's address,
 * resolved against the client's base URL when relative. Each returns an unsent Call; executing or
 * enqueueing it fetches the response and parses its body into the named model.
 */
package com.telrania.jeweller.network.utils

import com.telrania.jeweller.network.model.BgModel
import com.telrania.jeweller.network.model.BgModelCategory
import com.telrania.jeweller.network.model.MoreAppsModel
import com.telrania.jeweller.network.model.StickersModel
import com.telrania.jeweller.network.model.SuitModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Each call fetches the JSON file at the full URL that the Parse row named.
 */
interface ApiService {

    @GET
    fun getBackgroundCategories(@Url url: String?): Call<BgModelCategory>

    @GET
    fun getBackgrounds(@Url url: String?): Call<BgModel>

    @GET
    fun getMoreApps(@Url url: String?): Call<MoreAppsModel>

    @GET
    fun getStickers(@Url url: String?): Call<StickersModel>

    @GET
    fun getSuits(@Url url: String?): Call<SuitModel>
}
