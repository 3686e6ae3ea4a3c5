package com.telrania.jeweller.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.textSticker.FontProvider

class RvFontAdapter(
    private val mContext: Context, private val mOnFontClicklistener: OnFontClickListener
) : RecyclerView.Adapter<RvFontAdapter.ViewHolder>() {
    private val mFontProvider: FontProvider = FontProvider(mContext.resources)
    /**
     * -1 means no font is highlighted until the first tap.
     */
    private var pos = -1
    override fun getItemCount(): Int {
        return mFontProvider.fontNames.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val decorator: LayoutInflater = LayoutInflater.from(mContext)
        val mView: View = decorator.inflate(R.layout.item_rv_font, parent, false)
        return ViewHolder(mView)
    }

    /**
     * Every row shows the same sample string, each rendered in its own font from the provider's
     * fontNames list.
     */
    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {

            val mPath: String = mFontProvider.fontNames[holder.adapterPosition]
            holder.itemTv.typeface = mFontProvider.getTypeface(mPath)
            holder.itemTv.text = mContext.getString(R.string.text_font)
            holder.itemTv.setOnClickListener {
                // Taps on a holder with no adapter position (-1) are ignored.
                if (holder.adapterPosition >= 0) {
                    // The selection is stored as an index, so it refers to whichever font sits at
                    // that position in fontNames.
                    pos = holder.adapterPosition; val path: String =
                        mFontProvider.fontNames[holder.adapterPosition]
                    val mTypeface: Typeface? = mFontProvider.getTypeface(path)
                    mOnFontClicklistener.onFontClick(mTypeface!!)
                    // Rebinding all rows moves the highlight: the tapped row turns colorPrimary
                    // and every other row turns colorwhite.
                    notifyDataSetChanged()
                }
            }
            if (holder.adapterPosition >= 0) {
                if (pos != holder.adapterPosition) holder.itemTv.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorwhite
                    )
                )
                else holder.itemTv.setTextColor(
                    ContextCompat.getColor(
                        mContext, R.color.colorPrimary
                    )
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTv: TextView = itemView.findViewById(R.id.item_tv_font)

    }

    interface OnFontClickListener {
        fun onFontClick(mFont: Typeface)
    }

}
