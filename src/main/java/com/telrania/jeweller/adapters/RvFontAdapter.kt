/*
 * Lists every font from FontProvider as a sample text drawn in that typeface and highlights the
 * tapped font. A tap records its index in pos, sends the Typeface to the listener and rebinds all
 * rows, so only the row at pos is drawn in the primary color and the rest are drawn in white.
 */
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
     * NO_POSITION means no font is highlighted until the first tap.
     */
    private var pos = RecyclerView.NO_POSITION
    override fun getItemCount(): Int {
        return mFontProvider.fontNames.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(mContext)
        val view: View = inflater.inflate(R.layout.item_rv_font, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {

            // Font lookups use holder.adapterPosition rather than the bind argument i; a value of
            // -1 there throws, and the catch below absorbs it.
            val fontName: String = mFontProvider.fontNames[holder.adapterPosition]
            holder.itemTv.typeface = mFontProvider.getTypeface(fontName)
            holder.itemTv.text = mContext.getString(R.string.text_font)
            holder.itemTv.setOnClickListener {
                if (holder.adapterPosition >= 0) {
                    pos = holder.adapterPosition; val fontName: String =
                        mFontProvider.fontNames[holder.adapterPosition]
                    val typeface: Typeface? = mFontProvider.getTypeface(fontName)
                    // The typeface is asserted non-null, so a name the provider cannot resolve
                    // throws NullPointerException here, before the listener or the rebind runs.
                    mOnFontClicklistener.onFontClick(typeface!!)
                    // A full rebind clears the old highlight and colors the new one, since pos is
                    // the only thing that tells the rows apart.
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
            // Exceptions during binding are only logged, leaving the row as it was.
            ex.printStackTrace()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemTv: TextView = itemView.findViewById(R.id.item_tv_font)

    }

    interface OnFontClickListener {
        fun onFontClick(font: Typeface)
    }

}
