/*
 * Shows a grid of background thumbnails from one BgModel, where each cell's URL is the model's
 * imageUrl prefix joined with an entry's image name. Binding sizes the ImageView to the fixed
 * width and a portrait height, then lets Picasso fetch a thumbnail resized to match. A tap asks
 * the listener to show progress, downloads the full image through ImageUtils, and reports either
 * the Bitmap or a failure through the same listener, so callers must implement all three listener
 * methods.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.BgModel
import com.telrania.jeweller.network.utils.ImageUtils
import com.squareup.picasso.Picasso

class RvBgSubCategoryAdapter(
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    private val bgModel: BgModel,
    private val width: Int,
    private val onClickListener: OnClickListener
) :
    RecyclerView.Adapter<RvBgSubCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            layoutInflater.inflate(
                R.layout.item_rv_bg_sub_category,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Portrait thumbnails: height is 25/18 of the width
        val height = (width * 1.3888888f).toInt()
        LinearLayout.LayoutParams(width, height).also {
            holder.mIvRvBgSubCategory.layoutParams = it
        }
        Picasso.get().load(bgModel.imageUrl + bgModel.list[position].image)
            .placeholder(R.drawable.image_loading_portrait).resize(width, height)
            .into(holder.mIvRvBgSubCategory)
        holder.mIvRvBgSubCategory.setOnClickListener {
            // adapterPosition is NO_POSITION (-1) while the holder is detached or waiting on an
            // update, so taps then do nothing rather than index the list with -1.
            if (holder.adapterPosition >= 0) {
                onClickListener.showProgressDialog()
                ImageUtils().getImageUsingPicasso(
                    bgModel.imageUrl + bgModel.list[holder.adapterPosition].image, context
                ) {
                    // A null download result goes to loadingFailed; only a non-null Bitmap reaches
                    // onClick.
                    if (it != null) onClickListener.onClick(it) else onClickListener.loadingFailed()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return bgModel.list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mIvRvBgSubCategory: ImageView = itemView.findViewById(R.id.iv_rv_bg_sub_category)

    }

    interface OnClickListener {
        fun onClick(bitmap: Bitmap)
        fun showProgressDialog()
        fun loadingFailed()
    }
}
