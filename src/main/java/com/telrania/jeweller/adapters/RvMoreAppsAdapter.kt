/*
 * Shows a list of apps, each row an icon loaded with Picasso and the item's name. Tapping a row
 * passes that item's appId to the caller's OnClickListener. The item count and every bound row
 * read the same MoreAppsModel list, which the adapter only reads.
 */
package com.telrania.jeweller.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telrania.jeweller.R
import com.telrania.jeweller.network.model.MoreAppsModel
import com.squareup.picasso.Picasso

class RvMoreAppsAdapter(private var mContext: Context,  private val mMoreAppsModel: MoreAppsModel, private val onClickListener: OnClickListener) :
    RecyclerView.Adapter<RvMoreAppsAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mMoreAppsModel.list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        try {

            if (mMoreAppsModel.list.isNotEmpty()) {
                // The icon address is iconUrl joined directly to the item's icon string, with
                // nothing added between them, so any separator must already be part of one of the
                // two.
                Picasso.get()
                    .load(mMoreAppsModel.iconUrl + mMoreAppsModel.list[holder.adapterPosition].icon)
                    .into(holder.mItemAppIcon)
                holder.mItemAppName.text = mMoreAppsModel.list[holder.adapterPosition].name
                holder.itemView.setOnClickListener {
                    // adapterPosition is read when the tap happens, not when the row is bound, so
                    // a moved row reports its current item. It is -1 while the holder has no item,
                    // and the tap is then ignored.
                    if (holder.adapterPosition >= 0)
                         onClickListener.onAppClicked(mMoreAppsModel.list[holder.adapterPosition].appId)
                }
            }
        }catch(e : Exception){
            // Any exception while binding, such as an index out of range, is printed, and the row
            // may be left partly bound or showing its previous item.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_rv_moreapp, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val mItemAppIcon: ImageView = itemView.findViewById(R.id.item_iv_moreapp_main)
        internal val mItemAppName: TextView = itemView.findViewById(R.id.item_tv_moreapp_main)
    }

    interface OnClickListener {
        fun onAppClicked(appId: String)
    }
}
