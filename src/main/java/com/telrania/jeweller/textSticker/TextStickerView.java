package com.telrania.jeweller.textSticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws its stickers, each placed by its matrix. One finger drags a sticker; the selected sticker
 * gets a border and the icons at its corners, whose events zoom/rotate, delete or flip it. A touch
 * that hits no sticker clears the selection and goes on to the views below. A locked view shows
 * no selection and takes no touches.
 */
public class TextStickerView extends View {

    private static final float ICON_RADIUS_DP = 14;

    private final List<Sticker> mStickers = new ArrayList<>();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mDownMatrix = new Matrix();
    private final float mIconRadius;
    private final int mTouchSlop;
    private List<BitmapStickerIcon> mIcons = Collections.emptyList();
    OnStickerOperationListener mOnStickerOperationListener;
    private Sticker mCurrentSticker;
    private BitmapStickerIcon mCurrentIcon;
    private boolean mLocked;
    private boolean mConstrained;
    // The touch-down point and the selected sticker's centre at that moment.
    private float mDownX;
    private float mDownY;
    private float mMidX;
    private float mMidY;
    private boolean mMoved;
    private Sticker mLastClickedSticker;
    private long mLastClickTime;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mIconRadius = ICON_RADIUS_DP * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStrokeWidth(density);
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        invalidate();
    }

    /**
     * A constrained view keeps the centre of a dragged sticker inside the view.
     */
    public void setConstrained(boolean constrained) {
        mConstrained = constrained;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        mIcons = icons;
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        mOnStickerOperationListener = listener;
    }

    /**
     * Adds the sticker centred in the view, scaled down to fit it, and selects it.
     */
    public void addSticker(Sticker sticker) {
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                (float) getHeight() / sticker.getHeight()));
        sticker.mMatrix.setTranslate((getWidth() - sticker.getWidth()) / 2f,
                (getHeight() - sticker.getHeight()) / 2f);
        sticker.mMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        invalidate();
        mOnStickerOperationListener.onStickerAdded(sticker);
    }

    void removeCurrentSticker() {
        Sticker sticker = mCurrentSticker;
        mStickers.remove(sticker);
        mCurrentSticker = null;
        invalidate();
        mOnStickerOperationListener.onStickerDeleted(sticker);
    }

    /**
     * Mirrors the selected sticker within its own box, so it keeps its place and icons.
     */
    void flipCurrentSticker(boolean horizontally) {
        if (horizontally) {
            mCurrentSticker.mFlippedHorizontally = !mCurrentSticker.mFlippedHorizontally;
        } else {
            mCurrentSticker.mFlippedVertically = !mCurrentSticker.mFlippedVertically;
        }
        invalidate();
        mOnStickerOperationListener.onStickerFlipped(mCurrentSticker);
    }

    /**
     * Scales and rotates the selected sticker about its centre, as the finger moves from the
     * touch-down point: the scale by the ratio of the distances to the centre, the rotation by the
     * angle between them.
     */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        float scale = (float) (Math.hypot(event.getX() - mMidX, event.getY() - mMidY)
                / Math.hypot(mDownX - mMidX, mDownY - mMidY));
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - mMidY, event.getX() - mMidX)
                - Math.atan2(mDownY - mMidY, mDownX - mMidX));
        mCurrentSticker.mMatrix.set(mDownMatrix);
        mCurrentSticker.mMatrix.postScale(scale, scale, mMidX, mMidY);
        mCurrentSticker.mMatrix.postRotate(degrees, mMidX, mMidY);
    }

    private void dragCurrentSticker(float dx, float dy) {
        if (mConstrained) {
            dx = Math.max(-mMidX, Math.min(getWidth() - mMidX, dx));
            dy = Math.max(-mMidY, Math.min(getHeight() - mMidY, dy));
        }
        mCurrentSticker.mMatrix.set(mDownMatrix);
        mCurrentSticker.mMatrix.postTranslate(dx, dy);
    }

    /**
     * The sticker's corners on screen: left-top, right-top, left-bottom, right-bottom, as the
     * icon positions 0..3 number them.
     */
    private static float[] getCorners(Sticker sticker) {
        float[] corners = {0, 0, sticker.getWidth(), 0, 0, sticker.getHeight(), sticker.getWidth(),
                sticker.getHeight()};
        sticker.mMatrix.mapPoints(corners);
        return corners;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        float[] corners = getCorners(mCurrentSticker);
        for (BitmapStickerIcon icon : mIcons) {
            if (Math.hypot(x - corners[2 * icon.mPosition], y - corners[2 * icon.mPosition + 1])
                    <= mIconRadius) {
                return icon;
            }
        }
        return null;
    }

    /**
     * The topmost sticker under the point: the point mapped back into each sticker's own box.
     */
    private Sticker findSticker(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            Sticker sticker = mStickers.get(i);
            float[] point = {x, y};
            sticker.mMatrix.invert(inverse);
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[0] <= sticker.getWidth() && point[1] >= 0
                    && point[1] <= sticker.getHeight()) {
                return sticker;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Sticker sticker : mStickers) {
            canvas.save();
            canvas.concat(sticker.mMatrix);
            canvas.scale(sticker.mFlippedHorizontally ? -1 : 1, sticker.mFlippedVertically ? -1 : 1,
                    sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (mLocked || mCurrentSticker == null) {
            return;
        }
        float[] c = getCorners(mCurrentSticker);
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7], c[6], c[7],
                c[4], c[5], c[4], c[5], c[0], c[1]}, mBorderPaint);
        for (BitmapStickerIcon icon : mIcons) {
            float x = c[2 * icon.mPosition];
            float y = c[2 * icon.mPosition + 1];
            icon.mDrawable.setBounds((int) (x - mIconRadius), (int) (y - mIconRadius),
                    (int) (x + mIconRadius), (int) (y + mIconRadius));
            icon.mDrawable.draw(canvas);
        }
    }

    /**
     * Down on an icon of the selected sticker hands the gesture to the icon's event; down on a
     * sticker selects it and drags it. Up without a move is a click, or a double tap when the same
     * sticker was clicked within the double-tap timeout.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLocked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mMoved = false;
                mCurrentIcon = mCurrentSticker == null ? null : findIcon(x, y);
                if (mCurrentIcon == null) {
                    mCurrentSticker = findSticker(x, y);
                    invalidate();
                    if (mCurrentSticker == null) {
                        mOnStickerOperationListener.onStickerNotClicked();
                        return false;
                    }
                    mOnStickerOperationListener.onStickerTouchedDown(mCurrentSticker);
                }
                mDownMatrix.set(mCurrentSticker.mMatrix);
                float[] mid = {mCurrentSticker.getWidth() / 2f, mCurrentSticker.getHeight() / 2f};
                mDownMatrix.mapPoints(mid);
                mMidX = mid[0];
                mMidY = mid[1];
                break;
            case MotionEvent.ACTION_MOVE:
                mMoved |= Math.hypot(x - mDownX, y - mDownY) > mTouchSlop;
                if (mCurrentIcon != null) {
                    mCurrentIcon.mIconEvent.onActionMove(this, event);
                } else if (mMoved) {
                    dragCurrentSticker(x - mDownX, y - mDownY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (mCurrentIcon != null) {
                    mCurrentIcon.mIconEvent.onActionUp(this, event);
                } else if (mMoved) {
                    mOnStickerOperationListener.onStickerDragFinished(mCurrentSticker);
                } else if (mCurrentSticker == mLastClickedSticker
                        && event.getEventTime() - mLastClickTime
                        <= ViewConfiguration.getDoubleTapTimeout()) {
                    mLastClickedSticker = null;
                    mOnStickerOperationListener.onStickerDoubleTapped(mCurrentSticker);
                } else {
                    mLastClickedSticker = mCurrentSticker;
                    mLastClickTime = event.getEventTime();
                    mOnStickerOperationListener.onStickerClicked(mCurrentSticker);
                }
                break;
        }
        return true;
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerNotClicked();

        void onStickerDoubleTapped(Sticker sticker);
    }
}
