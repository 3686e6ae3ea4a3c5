// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (an ad service is not
// rebuilt here).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
