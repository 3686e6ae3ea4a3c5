/*
 * Shows a row of sticker category icons in square cells of the given pixel width and marks the
 * last tapped one with a background shape. mClickedPosition holds that index. It starts at 0, so
 * the first item is marked before any tap. A tap parses the item's refCode as an integer, passes
 * it to the optional listener, stores the position and rebinds all rows, so the old mark clears
 * and the new one shows.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.StickersModel
import com.telrania.jeweller.utils.SizeUtils
import com.squareup.picasso.Picasso

class RvStickersCategoryAdapter(private val context: Context, private val stickersModel: StickersModel, private val mWidth: Int, private val mOnClickListener: OnClickListener?) : RecyclerView.Adapter<RvStickersCategoryAdapter.ViewHolder>() {

    private var mClickedPosition = 0;

    override fun getItemCount(): Int {
        return stickersModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        Picasso.get().load(stickersModel.imageUrl + stickersModel.list[index].image).placeholder(R.drawable.image_loading_portrait).into(holder.mImage);
        holder.mImage.setOnClickListener(View.OnClickListener {
            if (holder.adapterPosition >= 0) {
                // refCode must be a decimal integer string. Otherwise parseInt throws from the
                // click handler before the position is stored.
                mOnClickListener?.onClick(Integer.parseInt(stickersModel.list[holder.adapterPosition].refCode))
                mClickedPosition = holder.adapterPosition
                notifyDataSetChanged()
            }
        })
        // The background is set on every bind, including 0 to clear it, because a recycled view
        // keeps the background of its previous item.
        holder.mImage.setBackgroundResource(if (mClickedPosition == index) R.drawable.shape_sticker_category_background else 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Each cell is a bare ImageView made in code rather than inflated; the holder sets its
        // size and padding.
        return ViewHolder(ImageView(context))
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val mImage: ImageView

        init {
            val layoutParams = ViewGroup.MarginLayoutParams(mWidth, mWidth)
            // 5 dp is converted to pixels for this screen. Because the background covers the
            // padding and the image does not, the selection shape shows as a border around the
            // icon.
            val padding = SizeUtils.convertDpToPx(5, context)
            this.mImage = itemView as ImageView
            mImage.layoutParams = layoutParams
            mImage.setPadding(padding, padding, padding, padding)
        }
    }

    interface OnClickListener {
        fun onClick(refCode: Int)
    }
}
