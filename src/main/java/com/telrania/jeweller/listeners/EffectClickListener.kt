package com.telrania.jeweller.listeners

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Told the filter of the effect the user picked.
 */
fun interface EffectClickListener {
    fun onEffectClicked(filter: GPUImageFilter?)
}
