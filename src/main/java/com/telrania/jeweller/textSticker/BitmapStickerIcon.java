package com.telrania.jeweller.textSticker;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An icon drawn at a corner of the selected sticker: position 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom. Touching it hands the gesture to its event.
 */
public class BitmapStickerIcon {

    final Drawable mDrawable;
    final int mPosition;
    IconEvent mIconEvent;

    public BitmapStickerIcon(Drawable drawable, int position) {
        mDrawable = drawable;
        mPosition = position;
    }

    public void setIconEvent(IconEvent iconEvent) {
        mIconEvent = iconEvent;
    }

    public interface IconEvent {
        void onActionMove(TextStickerView view, MotionEvent event);

        void onActionUp(TextStickerView view, MotionEvent event);
    }
}
