// Stand-in for the Facebook SDK's FacebookCallback (a sign-in service is not rebuilt here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onError(FacebookException error);
}
