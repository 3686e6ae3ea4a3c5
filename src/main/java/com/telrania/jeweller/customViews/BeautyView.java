package com.telrania.jeweller.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Shows the photo fitted in the view. Finger strokes paint the chosen shade on a layer of the
 * photo's size, which is laid semi-transparent over the photo; the remove tool wipes that layer.
 * Zoom is done from outside, by a touch listener that moves and scales the whole view.
 */
public final class BeautyView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_PAINT = 1;
    private static final int MODE_ERASE = 2;
    /** How strongly the painted shade covers the photo (0..255). */
    private static final int SHADE_ALPHA = 110;
    private static final float BRUSH_WIDTH_DP = 24f;

    private Bitmap mBitmap;
    private Bitmap mShadeBitmap;
    private Canvas mShadeCanvas;
    private final Paint mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** Maps photo pixels to view pixels, and back. */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final float[] mPoint = new float[2];
    private float mPrevX;
    private float mPrevY;
    private int mMode = MODE_NONE;

    public BeautyView(Context context) {
        super(context);
        init();
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mShadePaint.setAlpha(SHADE_ALPHA);
    }

    /** The photo without the painted shade. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Shows a new photo and clears the painted shade. */
    public void setBitmap(Bitmap bitmap) {
        mShadeBitmap = null;
        changeBitmap(bitmap);
    }

    /** Replaces the photo (e.g. by its whitened copy) and keeps the painted shade. */
    public void changeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        if (mShadeBitmap == null || mShadeBitmap.getWidth() != bitmap.getWidth()
                || mShadeBitmap.getHeight() != bitmap.getHeight()) {
            mShadeBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mShadeCanvas = new Canvas(mShadeBitmap);
        }
        updateMatrix();
        invalidate();
    }

    /** The photo with the painted shade laid over it. */
    public Bitmap getFinalBitmap() {
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mShadeBitmap, 0, 0, mShadePaint);
        return result;
    }

    /** Finger strokes paint the shade of the given colour resource. */
    public void setColor(int colorRes) {
        mBrushPaint.setXfermode(null);
        mBrushPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        mMode = MODE_PAINT;
    }

    /** Finger strokes paint nothing. */
    public void setNoneShader() {
        mMode = MODE_NONE;
    }

    /** Finger strokes wipe the painted shade off the photo. */
    public void eraseShader() {
        mBrushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMode = MODE_ERASE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        if (mBitmap == null) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
        mBrushPaint.setStrokeWidth(BRUSH_WIDTH_DP * getResources().getDisplayMetrics().density
                / mMatrix.mapRadius(1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(mMatrix);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawBitmap(mShadeBitmap, 0, 0, mShadePaint);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == MODE_NONE || mBitmap == null) {
            return false;
        }
        mPoint[0] = event.getX();
        mPoint[1] = event.getY();
        mInverse.mapPoints(mPoint);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mShadeCanvas.drawPoint(mPoint[0], mPoint[1], mBrushPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                mShadeCanvas.drawLine(mPrevX, mPrevY, mPoint[0], mPoint[1], mBrushPaint);
                break;
            default:
                return true;
        }
        mPrevX = mPoint[0];
        mPrevY = mPoint[1];
        invalidate();
        return true;
    }
}
