/*
 * Shows the text colours as a grid or strip of tappable swatches and hands only the tapped index
 * back to OnTextColorClickListener, never the colour itself. Each swatch is a bare View built in
 * code with no layout file: its size and margins are fixed when the holder is made, and its colour
 * is set at bind time.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.utils.AppResources
import com.telrania.jeweller.utils.SizeUtils

/**
 * One square swatch per colour of AppResources.mColorArray; a tap reports the swatch's position.
 */
class RvTextColorAdapter(private val context: Context, private val mOnTextColorClickListener: OnTextColorClickListener)
    : RecyclerView.Adapter<RvTextColorAdapter.ViewHolder>() {

    override fun getItemCount(): Int = AppResources.mColorArray.size

    /**
     * The view type is ignored, since every item is the same plain View.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder = ViewHolder(View(context))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // mColorArray holds colour resource ids, which ContextCompat.getColor resolves to ARGB
        // values.
        viewHolder.mSwatch.setBackgroundColor(ContextCompat.getColor(context, AppResources.mColorArray[position]))
        // The click reads adapterPosition when the click happens rather than capturing position,
        // so an item that has moved reports its current index.
        viewHolder.mSwatch.setOnClickListener {
            // A negative adapterPosition means the holder has no current position, so the click is
            // ignored.
            if (viewHolder.adapterPosition >= 0)
                mOnTextColorClickListener.onColorClick(viewHolder.adapterPosition)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mSwatch: View = itemView
        init {
            // 36dp squares, 4dp apart.
            val size = SizeUtils.convertDpToPx(36, context)
            val margin = SizeUtils.convertDpToPx(2, context)
            val params = ViewGroup.MarginLayoutParams(size, size)
            params.setMargins(margin, margin, margin, margin)
            mSwatch.layoutParams = params
        }
    }

    /**
     * position indexes AppResources.mColorArray.
     */
    interface OnTextColorClickListener {
        fun onColorClick(position: Int)
    }
}
