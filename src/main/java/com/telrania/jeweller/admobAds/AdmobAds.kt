package com.telrania.jeweller.admobAds

import android.app.Activity
import android.widget.FrameLayout

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The interstitial loaded last and not shown yet, or null.
 */
private var mInterstitialAd: InterstitialAd? = null

/**
 * Loads an interstitial for a later showInterstitial; onLoaded runs only when one arrives.
 */
fun loadInterstitial(activity: Activity, adId: String, onLoaded: () -> Unit) {
    InterstitialAd.load(activity, adId, AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                mInterstitialAd = ad
                onLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }
        })
}

/**
 * Shows the loaded interstitial and runs next once it is closed (or fails to show), loading the
 * following one. With none loaded, next runs at once.
 */
fun showInterstitial(activity: Activity, adId: String, next: () -> Unit) {
    val ad = mInterstitialAd
    if (ad == null) {
        next()
        return
    }
    mInterstitialAd = null
    ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            loadInterstitial(activity, adId) {}
            next()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            next()
        }
    })
    ad.show(activity)
}

/**
 * Loads a native ad into container, inside the given layout, then runs onSuccess; an unfilled
 * request runs onFailed.
 */
fun loadNativeAdmob(
    activity: Activity,
    container: FrameLayout,
    id: String,
    layout: Int,
    onSuccess: () -> Unit,
    onFailed: () -> Unit
) {
    AdLoader.Builder(activity, id)
        .forNativeAd { nativeAd ->
            val adView = NativeAdView(activity)
            activity.layoutInflater.inflate(layout, adView, true)
            adView.setNativeAd(nativeAd)
            container.removeAllViews()
            container.addView(adView)
            onSuccess()
        }
        .withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                onFailed()
            }
        })
        .build()
        .loadAd(AdRequest.Builder().build())
}
