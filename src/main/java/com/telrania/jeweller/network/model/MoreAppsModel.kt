package com.telrania.jeweller.network.model

import com.google.gson.annotations.SerializedName

data class MoreAppsModel(
    @SerializedName("iconUrl")
    val iconUrl: String,
    @SerializedName("list")
    val list: ArrayList<PromoAds>
) {
    /**
     * One promoted app: its icon file (appended to iconUrl), its name and its store id.
     */
    data class PromoAds(
        @SerializedName("icon")
        val icon: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("appId")
        val appId: String
    )
}
