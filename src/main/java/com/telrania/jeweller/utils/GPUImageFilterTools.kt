package com.telrania.jeweller.utils

import android.content.Context

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter

/**
 * Builds the effect filters: each effect is a tone curve read from the asset
 * filters/<name without ACV_, lower case>.acv, e.g. ACV_AQUA from filters/aqua.acv.
 */
object GPUImageFilterTools {

    enum class FilterType {
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    fun createFilterForType(context: Context, type: FilterType): GPUImageFilter {
        val filter = GPUImageToneCurveFilter()
        filter.setFromCurveFileInputStream(
            context.assets.open("filters/" + type.name.removePrefix("ACV_").lowercase() + ".acv")
        )
        return filter
    }
}
