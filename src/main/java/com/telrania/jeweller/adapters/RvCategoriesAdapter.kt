/*
 * Lists drawable resources for one tab as fixed-size cards, each loaded through Picasso resized to
 * the given item size. The ViewHolder applies the card dimensions once, when it is created. Clicks
 * become listener calls that carry the resource, the tab and the position, with the first cell of
 * tab 0 reserved for a separate callback.
 */
package com.telrania.jeweller.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.squareup.picasso.Picasso

class RvCategoriesAdapter(
    private val layoutInflater: LayoutInflater,
    private val imageResIds: IntArray,
    private val tabPosition: Int,
    private val mItemWidth: Int,
    private val mItemHeight: Int,
    private val onClickListener: OnClickListener
) : RecyclerView.Adapter<RvCategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mItemIv: ImageView = itemView.findViewById(R.id.iv_rv_item)
        private val mItemCv: CardView = itemView.findViewById(R.id.cv_rv_item)
        init {
            // If either size is zero or negative, the card keeps the layout's own size and default
            // scale type. On tab 0 the card is narrowed by a quarter using integer division: width
            // 200 becomes 150, and width 201 becomes 151.
            if (mItemHeight > 0 && mItemWidth > 0) {
                val layoutParams = if (tabPosition == 0) ViewGroup.MarginLayoutParams(
                    mItemWidth - mItemWidth / 4,
                    mItemHeight
                )
                else ViewGroup.MarginLayoutParams(mItemWidth, mItemHeight)
                // Margins are raw pixel values, not converted from dp.
                layoutParams.setMargins(5, 5, 5, 5)
                mItemCv.layoutParams = layoutParams
                mItemIv.scaleType = ImageView.ScaleType.FIT_XY
            }
        }
    }

    private fun loadImageWithPicasso(resId: Int, view: ImageView) {
        Picasso.get().load(resId).resize(mItemWidth, mItemHeight).into(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(R.layout.item_rv_faces, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        loadImageWithPicasso(imageResIds[i], holder.mItemIv)
        holder.mItemIv.setOnClickListener {
            // Skips taps while the holder has no adapter position (-1).
            if (holder.adapterPosition >= 0) {
                // The first item of the first tab opens the server suits
                if (tabPosition == 0 && holder.adapterPosition == 0) onClickListener.onServerSuit()
                else onClickListener.onClick(imageResIds[holder.adapterPosition], tabPosition, holder.adapterPosition)
            }
        }

    }

    override fun getItemCount(): Int {
        return imageResIds.size
    }

    interface OnClickListener {
        fun onClick(resId: Int, tabPosition: Int, position: Int)
        fun onServerSuit()
    }
}
