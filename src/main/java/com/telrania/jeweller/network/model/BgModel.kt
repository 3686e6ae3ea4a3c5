package com.telrania.jeweller.network.model

import com.google.gson.annotations.SerializedName

data class BgModel(
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("list")
    val list: List<ImageList>
) {
    /**
     * One background: its file name, appended to imageUrl to make the full URL.
     */
    data class ImageList(
        @SerializedName("image")
        val image: String
    )
}
