/*
 * Icon action that removes the selected sticker when the finger lifts; moving over the icon does
 * nothing.
 */
package com.telrania.jeweller.textSticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements BitmapStickerIcon.IconEvent {

    @Override
    public void onActionMove(TextStickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(TextStickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
