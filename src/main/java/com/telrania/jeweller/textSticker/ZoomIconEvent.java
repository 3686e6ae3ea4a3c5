/*
 * Icon action for the zoom handle: each move rescales and rotates the selected sticker from its
 * touch-down state, and lifting reports the zoom as finished.
 */
package com.telrania.jeweller.textSticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements BitmapStickerIcon.IconEvent {

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.mOnStickerOperationListener.onStickerZoomFinished(view.getCurrentSticker());
    }
}
