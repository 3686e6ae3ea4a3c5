/*
 * Shows sticker or image thumbnails in square cells and, on a tap, loads that item's picture again
 * as a Bitmap with Picasso and gives it to the optional listener. Thumbnails and tap loads use the
 * same URL: the model's imageUrl followed by the item's image name. mType only changes the look of
 * a cell, giving the card a white background for Edit2Activity.TYPE_STICKERS. mTarget keeps only
 * the newest tap's Target, so a second quick tap replaces the reference to the first.
 */
package com.telrania.jeweller.adapters

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.StickersModel
import com.telrania.jeweller.view.Edit2Activity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class RvStickersSubCategoryAdapter(
    private val mLayoutInflater: LayoutInflater,
    private val mStickersModel: StickersModel,
    private val mWidth: Int,
    private val mType: String,
    internal val mOnClickListener: OnClickListener?
) : RecyclerView.Adapter<RvStickersSubCategoryAdapter.ViewHolder>() {
    /**
     * Picasso holds a target only weakly, so the latest tap's target is kept here until it loads.
     */
    private var mTarget: Target? = null

    override fun getItemCount(): Int {
        return mStickersModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, index: Int) {
        // The placeholder shows until the thumbnail arrives, and it replaces the previous item's
        // image in a recycled cell.
        Picasso.get().load(mStickersModel.imageUrl + mStickersModel.list[index].image)
            .placeholder(R.drawable.image_loading_portrait)
            .into(holder.mIvRvSubCategories)

        holder.mIvRvSubCategories.setOnClickListener {
            if (holder.adapterPosition >= 0) {
                // The tap load has no placeholder or resize, so it matches the thumbnail request.
                // If that image is still in Picasso's memory cache, the bitmap can arrive at once,
                // without a new download.
                Picasso.get().load(mStickersModel.imageUrl + mStickersModel.list[holder.adapterPosition].image)
                    .into(object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            // The listener only ever receives a non-null bitmap; without a
                            // listener the loaded bitmap is simply dropped.
                            if (bitmap != null && mOnClickListener != null) {
                                mOnClickListener.onClick(bitmap)
                            }
                        }

                        // A failed load is silent: nothing reaches the listener, so the caller
                        // gets no signal that the tap came to nothing.
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }.also { mTarget = it })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_rv_stickers_sub_categories, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val mIvRvSubCategories =
            itemView.findViewById<ImageView>(R.id.iv_rv_sticker_sub_categories)
        private val mFlRvSubCategories =
            itemView.findViewById<FrameLayout>(R.id.fl_rv_sticker_sub_categories)
        private val mCvRvSubCategories =
            itemView.findViewById<CardView>(R.id.cv_rv_sticker_sub_categories)

        init {
            // The FrameLayout is forced into an mWidth by mWidth square, replacing the size the
            // layout gave it. This is done once per holder, not on every bind.
            val layoutParams = ViewGroup.LayoutParams(mWidth, mWidth)
            mFlRvSubCategories.layoutParams = layoutParams
            // mType is fixed for the adapter's lifetime, so checking it once when the holder is
            // created covers every row; other types keep the card's own color.
            if (mType == Edit2Activity.TYPE_STICKERS) {
                mCvRvSubCategories.setCardBackgroundColor(Color.WHITE)
            }
        }
    }

    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
    }
}
