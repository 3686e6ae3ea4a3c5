package com.telrania.jeweller.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Free-hand lasso crop. The image is shown fitted in the view; the finger draws a path over it,
 * and lifting the finger closes the path and cuts the image to it (transparent outside, trimmed to
 * the path bounds and the blur's reach). Rotate and flip turn the image and the path together;
 * blur softens the cut edge; reset goes back to the original image.
 */
public final class FreeCropView extends View {

    public interface ImageTouchListener {
        void onCompleted(Bitmap bitmap);
    }

    private static final float LINE_WIDTH_DP = 3f;

    private ImageTouchListener mListener;
    private Bitmap mOriginalBitmap;
    /** The original image as rotated and flipped. */
    private Bitmap mBitmap;
    /** mBitmap cut to the path, once cropped. */
    private Bitmap mCutBitmap;
    private final Rect mCutBounds = new Rect();
    /** The lasso, in mBitmap pixels. */
    private final Path mPath = new Path();
    private final Path mDrawPath = new Path();
    private boolean mIsCropped;
    private int mBlur;
    /** Maps mBitmap pixels to view pixels, and back. */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final float[] mPoint = new float[2];
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeCropView(Context context) {
        super(context);
        init();
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(LINE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setListener(ImageTouchListener listener) {
        mListener = listener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        mOriginalBitmap = bitmap;
        onResetClick();
    }

    public boolean isImageCropped() {
        return mIsCropped;
    }

    /** Softens the cut edge; the radius grows with the image size. */
    public void setBlur(int blur) {
        mBlur = blur;
        if (mIsCropped) {
            cut();
            invalidate();
        }
    }

    public void onResetClick() {
        mBitmap = mOriginalBitmap;
        mPath.reset();
        mIsCropped = false;
        mCutBitmap = null;
        mBlur = 0;
        updateMatrix();
        invalidate();
    }

    public void onRotateClick() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        transform(matrix);
    }

    public void onFlipClick() {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        transform(matrix);
    }

    /** Hands the cut image (the whole image when nothing is cut) to the listener. */
    public void onCropClick() {
        mListener.onCompleted(mIsCropped ? mCutBitmap : mBitmap);
    }

    /** Turns the image and the path by the matrix, moved so the image starts at 0,0. */
    private void transform(Matrix matrix) {
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mPath.transform(matrix);
        if (mIsCropped) {
            cut();
        }
        updateMatrix();
        invalidate();
    }

    /**
     * Cuts mBitmap to the closed path: transparent outside, blurred edge, trimmed to the path
     * bounds and the blur's reach. False when the path encloses no part of the image.
     */
    private boolean cut() {
        float radius = mBlur * Math.max(mBitmap.getWidth(), mBitmap.getHeight()) / 2000f;
        RectF bounds = new RectF();
        mPath.computeBounds(bounds, true);
        if (mBlur > 0) {
            // The blur fades out over three sigmas past the path (sigma = 0.57735 * radius + 0.5).
            float reach = 3 * (0.57735f * radius + 0.5f);
            bounds.inset(-reach, -reach);
        }
        bounds.roundOut(mCutBounds);
        if (!mCutBounds.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()) || mCutBounds.isEmpty()) {
            return false;
        }
        mCutBitmap = Bitmap.createBitmap(mCutBounds.width(), mCutBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mCutBitmap);
        canvas.translate(-mCutBounds.left, -mCutBounds.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mBlur > 0) {
            paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(mPath, paint);
        paint.setMaskFilter(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, 0, 0, paint);
        return true;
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
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        if (mIsCropped) {
            canvas.save();
            canvas.concat(mMatrix);
            canvas.drawBitmap(mCutBitmap, mCutBounds.left, mCutBounds.top, mBitmapPaint);
            canvas.restore();
        } else {
            canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
            mPath.transform(mMatrix, mDrawPath);
            canvas.drawPath(mDrawPath, mLinePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsCropped || mBitmap == null) {
            return false;
        }
        mPoint[0] = event.getX();
        mPoint[1] = event.getY();
        mInverse.mapPoints(mPoint);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(mPoint[0], mPoint[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(mPoint[0], mPoint[1]);
                break;
            case MotionEvent.ACTION_UP:
                mPath.close();
                // A path that encloses no part of the image cuts nothing and is dropped.
                mIsCropped = cut();
                if (!mIsCropped) {
                    mPath.reset();
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }
}
