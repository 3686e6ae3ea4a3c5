package com.telrania.jeweller.presenters

import com.telrania.jeweller.network.getdata.GetMoreApps
import com.telrania.jeweller.network.model.MoreAppsModel
import java.util.ArrayList

class FinalPresenter(private val view: View) {
    private var mGetMoreApps: GetMoreApps? = null
    private var listTemp: ArrayList<MoreAppsModel.PromoAds>? = null
    private var moreAppsModelTemp: MoreAppsModel? = null

    fun loadMoreApps() {
        // A list of fewer than three entries is shown whole. A null model or list leaves the view
        // untouched.
        mGetMoreApps = GetMoreApps(REFERENCE_CODE_MORE_APPS_MAIN, object : GetMoreApps.Callback {
            override fun onMoreAppsLoaded(model: MoreAppsModel?) {
                if (model?.list != null) {
                    // drops the entry at index 2 before showing the list
                    if (model.list.size > 2) model.list.removeAt(2)
                    view.setMoreAppsAdapter(model)
                }
            }
        })
    }

    /**
     * Only the request from the latest loadMoreApps call is destroyed.
     */
    fun onDestroy() {
        if (mGetMoreApps != null) {
            mGetMoreApps!!.destroy()
        }
    }

    interface View {
        fun setMoreAppsAdapter(model: MoreAppsModel)
    }

    companion object {
        private val REFERENCE_CODE_MORE_APPS_MAIN = 1462
    }
}
