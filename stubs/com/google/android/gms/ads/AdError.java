// Stand-in for the Google Mobile Ads SDK's AdError (an ad service is not rebuilt here).
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }
}
