/*
 * Shows one tab's items as a horizontal scrolling list and passes taps on them to a Callback
 * supplied by the host. newInstance packs the tab position and item size into the arguments, and
 * onCreateView reads them back. While the fragment is attached to an activity, onCreateView builds
 * an RvCategoriesAdapter whose listener forwards clicks. The host must call setCallback for taps
 * to reach it; until then, and after onDestroy clears it, taps are dropped.
 */
package com.telrania.jeweller.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrania.jeweller.R
import com.telrania.jeweller.adapters.RvCategoriesAdapter
import com.telrania.jeweller.utils.AppResources

class EditFragment : Fragment() {
    private lateinit var mRvItems: RecyclerView
    private var mPath: String? = null
    private var mItemWidth = 0
    private var mItemHeight = 0
    /**
     * Set by the host through setCallback; nullable so it can be released in onDestroy.
     */
    private var mCallback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = layoutInflater.inflate(
                R.layout.fragment_categories,
                container,
                false
        )
        mRvItems = rootView.findViewById(R.id.rv_categories)
        mRvItems.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Without arguments the list gets no adapter and stays empty.
        if (arguments != null) {
            mPath = requireArguments().getString(getString(R.string.text_image_path))
            // Missing keys read as 0, so an unset tab position falls back to the first tab and an
            // unset size to 0.
            val tabPosition = requireArguments().getInt(EXTRA_TAB_POSITION, 0)
            mItemWidth = requireArguments().getInt(EXTRA_ITEM_WIDTH)
            mItemHeight = requireArguments().getInt(EXTRA_ITEM_HEIGHT)
            if (activity != null) {
                setAdapter(tabPosition)
            }
        }
        return rootView
    }



    private fun setAdapter(tabPosition: Int) {

        // The tab position picks this tab's entry from the shared item array, so it must lie
        // within that array's bounds.
        val itemArray = AppResources.getItemArray()[tabPosition]
        val listener: RvCategoriesAdapter.OnClickListener = object : RvCategoriesAdapter.OnClickListener {
            override fun onClick(resId: Int, tabPosition: Int, position: Int) {
                // Clicks that arrive with no activity or no callback are ignored rather than
                // forwarded.
                if (activity != null && mCallback != null) {
                    mCallback?.addSticker(resId, tabPosition, position)
                }
            }

            override fun onServerSuit() {
                if (activity != null && mCallback != null) {
                    mCallback?.callServerSuits()
                }
            }
        }
        mRvItems.adapter = RvCategoriesAdapter(
                layoutInflater,
                itemArray,
                tabPosition,
                mItemWidth,
                mItemHeight,
                listener
        )
    }

    override fun onDestroy() {
        // Dropping the reference keeps this fragment from holding the host after it is destroyed.
        mCallback = null
        super.onDestroy()
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    interface Callback {
        fun addSticker(resId: Int, tabPosition: Int, position: Int)
        fun callServerSuits()
    }

    companion object {
        @JvmField
        val EXTRA_TAB_POSITION = "android.intent.extra.TAB_POSITION"

        @JvmField
        val EXTRA_ITEM_WIDTH = "android.intent.extra.WIDTH"

        @JvmField
        val EXTRA_ITEM_HEIGHT = "android.intent.extra.HEIGHT"

        /**
         * fragmentPosition becomes the tab position that onCreateView reads back.
         */
        fun newInstance(fragmentPosition: Int, itemWidth: Int, itemHeight: Int): EditFragment {
            val fragment = EditFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TAB_POSITION, fragmentPosition)
            bundle.putInt(EXTRA_ITEM_WIDTH, itemWidth)
            bundle.putInt(EXTRA_ITEM_HEIGHT, itemHeight)
            fragment.arguments = bundle
            return fragment
        }
    }
}
