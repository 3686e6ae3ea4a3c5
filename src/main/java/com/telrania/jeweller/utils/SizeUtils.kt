/*
 * Converts density-independent pixels to pixels and reads the theme's action bar height, both
 * using the context's display metrics.
 */
package com.telrania.jeweller.utils

import android.content.Context
import android.util.TypedValue

object SizeUtils {

    fun convertDpToPx(dp: Int, context: Context): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), context.resources.displayMetrics)
        // Truncates toward zero: 10dp at density 2.625 gives 26.25 px and returns 26.
        return px.toInt()
    }

    fun getActionBarHeight(context: Context): Int {
        // Stays 0 when the theme does not resolve actionBarSize.
        var actionBarHeight = 0
        val tv = TypedValue()
        if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                context.resources.displayMetrics)
        }
        return actionBarHeight
    }
}
