// Stand-in for the Google Mobile Ads SDK's NativeAd (an ad service is not rebuilt here; no native
// ad is ever loaded).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
