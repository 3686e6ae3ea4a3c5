/*
 * Builds the pages and custom tab views of a pager from two parallel arrays: titles and icon
 * resource ids. The titles decide the page count. The first eleven positions get an edit fragment,
 * which receives its index and the given width and height; any later position gets an empty
 * fragment. getTabView inflates a tab layout and fills it with the title and icon at that
 * position.
 */
package com.telrania.jeweller.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.telrania.jeweller.R
import com.telrania.jeweller.view.fragments.EditFragment
import com.telrania.jeweller.view.fragments.EmptyFragment

class JewelleryPagerAdapter(fm: FragmentManager, private val mContext: Context,
                            private var mArrBtns: IntArray,  private var titles: Array<String>,
                            private val mWidth: Int, private val mHeight: Int) : FragmentPagerAdapter(fm) {

    /**
     * The page count follows the titles, so mArrBtns needs at least titles.size entries or getTabView
     * throws.
     */
    override fun getCount(): Int = titles.size

    /**
     * For example, positions 0 to 10 give EditFragment.newInstance(position, mWidth, mHeight), and
     * position 11 or higher gives EmptyFragment.
     */
    override fun getItem(position: Int): Fragment =
            if (position < 11) EditFragment.newInstance(position, mWidth, mHeight)
            else EmptyFragment.newInstance()

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    @SuppressLint("InflateParams")
    fun getTabView(position: Int): View {
        // The layout is inflated with no parent, so the layout params on its XML root are not
        // applied.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_customtab, null)
        val tvTab = view.findViewById<TextView>(R.id.tv_custom_tab)
        val ivTab = view.findViewById<ImageView>(R.id.iv_custom_tab)
        tvTab.text = getPageTitle(position)
        // Each entry of mArrBtns is used as a drawable resource id.
        ivTab.setImageResource(mArrBtns[position])
        return view
    }
}
