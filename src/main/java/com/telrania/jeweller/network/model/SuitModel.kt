/*
 * Gson-mapped description of a suit: an image URL plus the JSON "frames" array, with each frame
 * naming a source image and its x, y, width and height.
 */
package com.telrania.jeweller.network.model

import com.google.gson.annotations.SerializedName

data class SuitModel(
    @SerializedName("imageUrl")
    val imageUrl: String,
    @SerializedName("frames")
    var list: List<ImageList>
) {
    data class ImageList(
        @SerializedName("srcImage")
        val image: String,
        @SerializedName("x")
        val xPos: Int,
        @SerializedName("y")
        val yPos: Int,
        @SerializedName("width")
        val width: Int,
        @SerializedName("height")
        val height: Int
    )
}
