package com.telrania.jeweller.network.model

import com.google.gson.annotations.SerializedName

data class StickersModel(
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("list")
    val list: List<ImageList>
) {
    /**
     * One sticker or category: its image file (appended to imageUrl) and, for a category, the
     * refCode of its sub-category as text.
     */
    data class ImageList(
        @SerializedName("image")
        val image: String,
        @SerializedName("refCode")
        val refCode: String
    )
}
