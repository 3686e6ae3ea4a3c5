package com.telrania.jeweller.Model

import android.graphics.Bitmap

/**
 * One sticker taken off the layout by undo, with everything redo needs to put it back.
 */
data class StickerModel(
    val bitmap: Bitmap,
    val x: Float,
    val y: Float,
    val type: String,
    val tag: String,
    val alpha: Int,
    val rotation: Float,
    val scalex: Float,
    val scaley: Float
)
