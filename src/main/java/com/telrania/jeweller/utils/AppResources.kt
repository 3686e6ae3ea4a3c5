package com.telrania.jeweller.utils

import com.telrania.jeweller.R

/**
 * Drawables and colours the editing screens list.
 */
object AppResources {

    /**
     * Text colours offered for text stickers.
     */
    val mColorArray = intArrayOf(
        R.color.colorwhite,
        R.color.color_black,
        R.color.colorPrimary,
        R.color.colorTextRed,
        R.color.colorTextOrange,
        R.color.colorTextYellow,
        R.color.colorTextGreen,
        R.color.colorTextBlue,
        R.color.colorTextPurple
    )

    /**
     * One array of item drawables per EditFragment tab, in EditActivity's tab order: 0 suits (its
     * first item opens the suits from the server), 1 necklaces, 2 hair, 3 earrings, 4 nose rings,
     * 5 tikkas, 6 lips, 7 eyebrows, 8 lashes, 9 crowns, 10 bindis.
     */
    fun getItemArray(): Array<IntArray> = arrayOf(
        intArrayOf(R.drawable.item_suit_more, R.drawable.item_suit_01, R.drawable.item_suit_02, R.drawable.item_suit_03),
        intArrayOf(R.drawable.item_necklace_01, R.drawable.item_necklace_02, R.drawable.item_necklace_03),
        intArrayOf(R.drawable.item_hair_01, R.drawable.item_hair_02, R.drawable.item_hair_03),
        intArrayOf(R.drawable.item_earring_01, R.drawable.item_earring_02, R.drawable.item_earring_03),
        intArrayOf(R.drawable.item_nose_ring_01, R.drawable.item_nose_ring_02, R.drawable.item_nose_ring_03),
        intArrayOf(R.drawable.item_tikka_01, R.drawable.item_tikka_02, R.drawable.item_tikka_03),
        intArrayOf(R.drawable.item_lips_01, R.drawable.item_lips_02, R.drawable.item_lips_03),
        intArrayOf(R.drawable.item_eyebrow_01, R.drawable.item_eyebrow_02, R.drawable.item_eyebrow_03),
        intArrayOf(R.drawable.item_lashes_01, R.drawable.item_lashes_02, R.drawable.item_lashes_03),
        intArrayOf(R.drawable.item_crown_01, R.drawable.item_crown_02, R.drawable.item_crown_03),
        intArrayOf(R.drawable.item_bindi_01, R.drawable.item_bindi_02, R.drawable.item_bindi_03)
    )
}
