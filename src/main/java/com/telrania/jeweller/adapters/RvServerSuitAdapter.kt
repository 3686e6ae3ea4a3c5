/*
 * Shows suit thumbnails and, on a tap, downloads that suit's image as a Bitmap with Glide and
 * hands it to the caller with the item's position and size fields. Thumbnails come from Picasso,
 * resized to the given width and to 50 pixels less than the given height. A tap calls the listener
 * in a fixed order: showProgressDialog first, then onClick with the bitmap if the load works, or
 * loadingFailed if it fails. The adapter never closes the dialog itself, so the caller must end
 * the wait in each of those two callbacks.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.SuitModel
import com.squareup.picasso.Picasso

class RvServerSuitAdapter(
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    internal val suitModel: SuitModel,
    private val width: Int,
    private val height: Int,
    internal val onClickListener: OnClickListener
) : RecyclerView.Adapter<RvServerSuitAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return suitModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // For example, width 300 and height 450 give a 300 by 400 thumbnail. A height below 50
        // gives a negative size, which Picasso rejects.
        Picasso.get().load(suitModel.imageUrl + suitModel.list[i].image)
            .placeholder(R.drawable.image_loading_portrait).resize(width, height - 50)
            .into(holder.mIvRvBgSubCategory)
        holder.mIvRvBgSubCategory.setOnClickListener {
            // A holder with no bound item reports -1, and the tap then does nothing, not even
            // showing the dialog.
            if (holder.adapterPosition >= 0) {
                val position = holder.adapterPosition
                onClickListener.showProgressDialog()
                // The CustomTarget is built without a size, so Glide delivers the image at its
                // original size rather than the thumbnail's resized one. It uses the same URL
                // formula, so it is the same picture.
                Glide.with(context).asBitmap()
                    .load(suitModel.imageUrl + suitModel.list[position].image)
                    .into(object : CustomTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            // The position is kept from the moment of the tap, as the holder
                            // may be rebound or recycled while the bitmap downloads.
                            onClickListener.onClick(
                                resource,
                                suitModel.list[position].xPos,
                                suitModel.list[position].yPos,
                                suitModel.list[position].width,
                                suitModel.list[position].height
                            )
                        }

                        // The adapter never keeps the bitmap, so there is nothing to release when
                        // Glide clears it.
                        override fun onLoadCleared(drawable: Drawable?) {}

                        // On failure loadingFailed is called instead of onClick, so the progress
                        // shown at the tap can still be closed.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            onClickListener.loadingFailed()
                        }
                    })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_rv_bg_sub_category, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val mIvRvBgSubCategory: ImageView = itemView.findViewById(R.id.iv_rv_bg_sub_category)
    }

    interface OnClickListener {
        /**
         * xPos, yPos, width and height are passed unchanged from the tapped SuitModel item; this
         * adapter does not use them.
         */
        fun onClick(bitmap: Bitmap, xPos: Int, yPos: Int, width: Int, height: Int)

        fun showProgressDialog()

        fun loadingFailed()
    }
}
