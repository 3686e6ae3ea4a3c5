/*
 * Offers a strip of photo effects in which index 0 is "None" and every other index shows an icon
 * and name and maps to a curve filter type. The selection lives in mPos; a tap stores the new
 * index and calls notifyDataSetChanged, and when the selected row is rebound it builds a
 * GPUImageFilter, keeps it in mFilter and hands it to EffectClickListener. Because the filter is
 * produced during binding, the listener is called again whenever the selected row is rebound, for
 * example after scrolling back to it or on any change notification.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.listeners.EffectClickListener
import com.telrania.jeweller.utils.GPUImageFilterTools

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class RvEffectsAdapter(
    private val mContext: Context,
    private val mEffectClickListener: EffectClickListener
) : RecyclerView.Adapter<RvEffectsAdapter.ViewHolder>() {
    /**
     * Icons, names and filters are parallel by index: icons and names hold 25 entries each and
     * filters hold 24, because the "None" slot has no entry in mArrFilters.
     */
    private val mArrFilterIcons = intArrayOf(
        R.drawable.btn_noeffect,
        R.drawable.img_effect_01,
        R.drawable.img_effect_02,
        R.drawable.img_effect_03,
        R.drawable.img_effect_04,
        R.drawable.img_effect_05,
        R.drawable.img_effect_06,
        R.drawable.img_effect_07,
        R.drawable.img_effect_08,
        R.drawable.img_effect_09,
        R.drawable.img_effect_10,
        R.drawable.img_effect_11,
        R.drawable.img_effect_12,
        R.drawable.img_effect_13,
        R.drawable.img_effect_14,
        R.drawable.img_effect_15,
        R.drawable.img_effect_16,
        R.drawable.img_effect_17,
        R.drawable.img_effect_18,
        R.drawable.img_effect_19,
        R.drawable.img_effect_20,
        R.drawable.img_effect_21,
        R.drawable.img_effect_22,
        R.drawable.img_effect_23,
        R.drawable.img_effect_24
    )
    private val mArrFilterNames = arrayOf(
        "None",
        "Aimei",
        "Danhuang",
        "Danlan",
        "Fugu",
        "Gaoleng",
        "Huijiu",
        "Jiaopian",
        "Keai",
        "Lomo",
        "Moren",
        "NuanXin",
        "Qingxin",
        "Rixi",
        "Wennuan",
        "Curves1",
        "Curves2",
        "Curves3",
        "Aqua",
        "Arrow",
        "Berry",
        "Green",
        "Mixed",
        "Yellow",
        "Zebra"
    )
    /**
     * Indexed one below the adapter position: position 1 uses index 0 (ACV_AIMEI), and position 24
     * uses index 23 (ACV_ZEEBRA).
     */
    private val mArrFilters = arrayOf(
        GPUImageFilterTools.FilterType.ACV_AIMEI,
        GPUImageFilterTools.FilterType.ACV_DANHUANG,
        GPUImageFilterTools.FilterType.ACV_DANLAN,
        GPUImageFilterTools.FilterType.ACV_FUGU,
        GPUImageFilterTools.FilterType.ACV_GAOLENG,
        GPUImageFilterTools.FilterType.ACV_HUAIJIU,
        GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
        GPUImageFilterTools.FilterType.ACV_KEAI,
        GPUImageFilterTools.FilterType.ACV_LOMO,
        GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
        GPUImageFilterTools.FilterType.ACV_NUANXIN,
        GPUImageFilterTools.FilterType.ACV_QINGXIN,
        GPUImageFilterTools.FilterType.ACV_RIXI,
        GPUImageFilterTools.FilterType.ACV_WENNUAN,
        GPUImageFilterTools.FilterType.ACV_CURVES01,
        GPUImageFilterTools.FilterType.ACV_CURVES02,
        GPUImageFilterTools.FilterType.ACV_CURVES03,
        GPUImageFilterTools.FilterType.ACV_AQUA,
        GPUImageFilterTools.FilterType.ACV_ARROW,
        GPUImageFilterTools.FilterType.ACV_BERRY,
        GPUImageFilterTools.FilterType.ACV_GREEN,
        GPUImageFilterTools.FilterType.ACV_MIXED,
        GPUImageFilterTools.FilterType.ACV_YELLOW,
        GPUImageFilterTools.FilterType.ACV_ZEEBRA
    )
    /**
     * Starts at 1, so the first effect after "None" is highlighted, and its filter is sent to the
     * listener when that row is first bound.
     */
    private var mPos = 1

    /**
     * Holds the last filter built for the selected row; it starts as a pass-through filter and is
     * replaced on each bind of the selected row.
     */
    private var mFilter: GPUImageFilter? = GPUImageFilter(
        "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
        "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"
    )

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mItemImg: ImageView
        val mItemTv: TextView
        val mItemRl: RelativeLayout

        init {
            mItemImg = itemView.findViewById(R.id.item_effect_iv)
            mItemTv = itemView.findViewById(R.id.item_effect_tv)
            mItemRl = itemView.findViewById(R.id.item_effect_rl)
        }
    }

    /**
     * The item count follows the icon array, so the names must stay the same length and the
     * filters exactly one shorter.
     */
    override fun getItemCount(): Int = mArrFilterIcons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_effect, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.mItemImg.setBackgroundResource(mArrFilterIcons[position])
            holder.mItemTv.text = mArrFilterNames[position]

            holder.mItemImg.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    // Only the selection index changes here; the filter itself is created when the
                    // full rebind reaches the newly selected row.
                    mPos = holder.adapterPosition
                    notifyDataSetChanged()
                }
            }
            // The selected row rebuilds its filter: index 0 gets the pass-through shader pair, and
            // any other index gets a curve filter from GPUImageFilterTools through the offset
            // lookup.
            if (mPos == position) {
                holder.mItemRl.setBackgroundResource(R.drawable.selected_border)
                // Position 0 is "None": a pass-through filter
                val filter = if (holder.adapterPosition == 0) GPUImageFilter(
                    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}"
                )
                else GPUImageFilterTools.createFilterForType(
                    mContext,
                    mArrFilters[holder.adapterPosition - 1]
                )
                mFilter = filter
                // Every bind of the selected row notifies the listener, so the listener can
                // receive the same choice more than once.
                mEffectClickListener.onEffectClicked(filter)
            } else holder.mItemRl.setBackgroundResource(R.drawable.border)
        } catch (e: Exception) {
            // Any failure while binding, such as a lookup with an out-of-range index, is only
            // logged, and the row keeps whatever state it already had.
            e.printStackTrace()
        }
    }
}
