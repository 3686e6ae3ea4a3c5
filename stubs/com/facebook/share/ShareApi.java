// Stand-in for the Facebook share SDK's ShareApi (a sign-in service is not rebuilt here): there is
// never a signed-in user, so nothing is shared and the callback, if any, gets the error.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public final class ShareApi {

    public static void share(SharePhotoContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (callback != null) {
            callback.onError(new FacebookException("No signed-in user to share with."));
        }
    }
}
