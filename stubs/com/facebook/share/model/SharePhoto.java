// Stand-in for the Facebook share SDK's SharePhoto (a sign-in service is not rebuilt here).
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * The SDK class has getBitmap and getCaption; this stub keeps both with no getter.
 */
public final class SharePhoto {
    private final Bitmap mBitmap;
    private final String mCaption;

    private SharePhoto(Builder builder) {
        mBitmap = builder.mBitmap;
        mCaption = builder.mCaption;
    }

    public static final class Builder {
        private Bitmap mBitmap;
        private String mCaption;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
