// Stand-in for the Facebook share SDK's Sharer (a sign-in service is not rebuilt here).
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
