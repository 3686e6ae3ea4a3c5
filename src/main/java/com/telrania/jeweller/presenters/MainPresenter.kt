/*
 * Runs up to three independent GetMoreApps loaders: ad apps, the main list and the exit list. Each
 * loader is stored in its own field. Each callback forwards the model to its own view method only
 * when both the model and its list are non-null. onDestroy destroys whichever loaders were
 * created.
 */
package com.telrania.jeweller.presenters

import com.telrania.jeweller.network.getdata.GetMoreApps
import com.telrania.jeweller.network.model.MoreAppsModel

class MainPresenter(private val view: View) {
    private var mGetMoreApps: GetMoreApps? = null
    private var mGetMoreAppsExit:GetMoreApps?=null
    private var mGetAdApps:GetMoreApps?=null

    /**
     * Calling this again replaces mGetAdApps, so only the newest ad loader is destroyed later.
     */
    fun loadAdApps() {
        mGetAdApps = GetMoreApps(REFERENCE_CODE_AD_APPS, object : GetMoreApps.Callback{
            override fun onMoreAppsLoaded(model: MoreAppsModel?) {
                if (model?.list!=null){
                    view.onAdAppsLoaded(model)
                }
            }
        })
    }

    fun loadMoreApps() {
        mGetMoreApps = GetMoreApps(REFERENCE_CODE_MORE_APPS_MAIN, object : GetMoreApps.Callback {
            override fun onMoreAppsLoaded(model: MoreAppsModel?) {
                if (model?.list != null) {
                    view.setMoreAppsAdapter(model)
                }
            }
        })
    }

    /**
     * Uses a separate field from loadMoreApps, so both requests can be alive at once and both get
     * destroyed.
     */
    fun loadMoreAppsExit() {
        mGetMoreAppsExit = GetMoreApps(REFERENCE_CODE_MORE_APPS_MAIN_EXIT, object : GetMoreApps.Callback {
            override fun onMoreAppsLoaded(model: MoreAppsModel?) {
                if (model?.list != null) {
                    view.onMoreAppsForExitLoaded(model)
                }
            }
        })
    }

    /**
     * Only loaders whose load method has been called are destroyed; the others are still null.
     */
    fun onDestroy(){
        if (mGetMoreApps!=null)
            mGetMoreApps!!.destroy()
        if (mGetAdApps!=null)
            mGetAdApps!!.destroy()
        if (mGetMoreAppsExit!=null){
            mGetMoreAppsExit!!.destroy()
        }
    }

    interface View {
        fun setMoreAppsAdapter(moreAppsModel: MoreAppsModel)

        fun onMoreAppsForExitLoaded(moreAppsModel: MoreAppsModel)

        fun onAdAppsLoaded(model: MoreAppsModel)
    }

    companion object {
        /**
         * The main and exit codes both hold 1461; the ad code is 1460.
         */
        private val REFERENCE_CODE_MORE_APPS_MAIN = 1461
        private val REFERENCE_CODE_MORE_APPS_MAIN_EXIT = 1461
        private val REFERENCE_CODE_AD_APPS = 1460

    }




}
