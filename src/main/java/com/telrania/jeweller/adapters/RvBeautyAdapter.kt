/*
 * Shows a row of circular icon cells. In foundation mode every entry of arrIcons is a drawable id.
 * Otherwise entry 0 is a drawable and the other entries are colour resource ids, each blended over
 * a hair thumbnail with SCREEN mode. A tap reports the entry to the listener, with null for
 * position 0. It also records the tapped position and rebinds every cell, so only the selected
 * cell shows the tick image.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.customViews.CircleImageView
import com.telrania.jeweller.utils.SizeUtils

class RvBeautyAdapter(private val context: Context, private val arrIcons: IntArray,
                      private val isFoundationMode: Boolean, private val onClickListener: OnClickListener?)
    : RecyclerView.Adapter<RvBeautyAdapter.ViewHolder>() {
    /**
     * Starts at 1, so the second item is shown as selected on first display.
     */
    private var mClickPosition: Int = 1

    override fun getItemCount(): Int = arrIcons.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder = ViewHolder(CircleImageView(context))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (isFoundationMode)
            viewHolder.mImage.setImageResource(arrIcons[position])
        else {
            if (position == 0) {
                viewHolder.mImage.setImageResource(arrIcons[0])
                viewHolder.mImage.colorFilter = null
            } else {
                viewHolder.mImage.setImageResource(R.drawable.icon_thumbnail_hair)
                // Here arrIcons[position] is read as a colour resource, not a drawable.
                viewHolder.mImage.setColorFilter(ContextCompat.getColor(context, arrIcons[position]), PorterDuff.Mode.SCREEN)
            }
        }

        viewHolder.mImage.setOnClickListener {
            // adapterPosition is -1 while the holder has no position, for example during removal,
            // and such taps are ignored.
            if (viewHolder.adapterPosition >= 0) {
                if (viewHolder.adapterPosition > 0)
                    onClickListener?.onClick(arrIcons[viewHolder.adapterPosition])
                else
                    onClickListener?.onClick(null)

                mClickPosition = viewHolder.adapterPosition
                // A full rebind is needed so the previously selected cell gets back its normal
                // icon.
                notifyDataSetChanged()
            }
        }


        // The tick replaces the icon. In colour mode the filter is cleared first so the tick is
        // not tinted.
        if (mClickPosition == position) {
            if (isFoundationMode)
                viewHolder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            else {
                viewHolder.mImage.colorFilter = null
                viewHolder.mImage.setImageResource(R.drawable.icon_effect_tick_transperent)
            }

            // This runs on every bind of position 1 while it is selected, including the first
            // display and each notifyDataSetChanged.
            if (mClickPosition == 1)
                onClickListener?.onClick(arrIcons[1])
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mImage: CircleImageView

        init {
            mImage = itemView as CircleImageView
            // Each cell is a square as wide as the action bar is high, with 4dp padding on every
            // side.
            val px = SizeUtils.getActionBarHeight(context)
            mImage.layoutParams = ViewGroup.LayoutParams(px, px)
            val pxpadding = SizeUtils.convertDpToPx(4, context)
            mImage.setPadding(pxpadding, pxpadding, pxpadding, pxpadding)
        }
    }


    interface OnClickListener {
        fun onClick(imageId: Int?)
    }
}
