// Stand-in for the CropIwa crop view library (not served by any registry): a crop overlay's
// width:height ratio; IMG_SRC means the image's own ratio.
package com.steelkiwi.cropiwa;

public class AspectRatio {

    public static final AspectRatio IMG_SRC = new AspectRatio(-1, -1);

    final int width;
    final int height;

    public AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
