/*
 * Lists background categories as text cells, taking the names from BgModelCategory.list. Each cell
 * is mWidth pixels wide and half as tall. A tap passes the category's refcode, converted to Int,
 * to the listener. It also stores the tapped position and rebinds all cells. The selected cell
 * swaps the text and background colours that the other cells use.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.BgModelCategory
import com.telrania.jeweller.utils.SizeUtils

class RvBgCategoryAdapter(private val context: Context,
                          private val mWidth: Int,
                          private val mBgModelCategory: BgModelCategory,
                          private val mOnClickListener: OnClickListener?)
    : RecyclerView.Adapter<RvBgCategoryAdapter.ViewHolder>() {
    /**
     * The first category is shown as selected at the start, but the listener is not called for it.
     */
    private var mClickedPosition: Int = 0
    private val mFocusedColor: Int = ContextCompat.getColor(context, R.color.colorPrimary)
    private val mDeFocusedColor: Int = ContextCompat.getColor(context, R.color.colorFocused)

    override fun getItemCount(): Int = mBgModelCategory.list.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder = ViewHolder(TextView(context))

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.mText.text = (mBgModelCategory.list[position]).categoryName
        viewHolder.mText.setOnClickListener {
            if (viewHolder.adapterPosition >= 0) {
                if (viewHolder.adapterPosition >= 0)
                    mOnClickListener?.onClick((mBgModelCategory.list[viewHolder.adapterPosition]).refcode.toInt())
                mClickedPosition = viewHolder.adapterPosition
                notifyDataSetChanged()
            }
        }

        // A selected cell has colorPrimary text on a colorFocused background, and every other cell
        // has the reverse.
        viewHolder.mText.setTextColor(if (mClickedPosition == position) mFocusedColor else mDeFocusedColor)
        viewHolder.mText.setBackgroundColor(if (mClickedPosition == position) mDeFocusedColor else mFocusedColor)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mText: TextView = itemView as TextView
        init {
            // For example, mWidth 200 gives a 200 by 100 pixel cell with 2dp padding.
            val params = ViewGroup.MarginLayoutParams(mWidth, mWidth/ 2)
            val padding = SizeUtils.convertDpToPx(2, context)
            mText.layoutParams = params
            mText.setPadding(padding, padding, padding, padding)
            mText.gravity = Gravity.CENTER
            // This matches the unselected background, and onBindViewHolder sets the final colour
            // on each bind.
            mText.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        }
    }

    interface OnClickListener {
        fun onClick(refcode: Int)
    }
}
