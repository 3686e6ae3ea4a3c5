package com.telrania.jeweller.textSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item of a {@link TextStickerView}. It draws itself in its own box (0,0)-(width,height); the
 * view places that box on screen through {@link #mMatrix} (translate, scale, rotate) and mirrors
 * the content when the sticker is flipped.
 */
public abstract class Sticker {

    final Matrix mMatrix = new Matrix();
    boolean mFlippedHorizontally;
    boolean mFlippedVertically;

    abstract int getWidth();

    abstract int getHeight();

    abstract void draw(Canvas canvas);
}
