/*
 * Shows a bitmap warped onto four draggable corner handles and lets the user move, pinch-scale and
 * rotate the whole view. setBitmap must be called first: it sizes the view to the bitmap plus a
 * 50px margin and places the handles on the bitmap's corners. onDraw rebuilds a perspective matrix
 * from the handles on every frame. onTouchEvent drags a handle, drags the view, or fires listener
 * actions when a finger lifts near an edge midpoint. Pinch gestures go through the inner
 * ScaleGestureListener, which changes the view's own pivot, translation, scale and rotation rather
 * than the handles.
 */
package com.telrania.jeweller.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.jeweller.R;
import com.telrania.jeweller.utils.ScaleGestureDetector;
import com.telrania.jeweller.utils.Vector2D;

import java.util.Objects;

public final class NewStickerView extends View {

    /**
     * Only the listener constructor sets this; views built by the two AttributeSet constructors
     * keep it null, and every callback site checks for null before calling.
     */
    private StickerActionListener mStickerActionListener;
    private ScaleGestureDetector mScaleGestureDetector;
    private static final int INVALID_POINTER_ID = -1;
    private static final int ACTION_NONE = 0;

    private boolean mBorderVisibility = true;
    private Paint paintRect;
    private Paint paintCircle;
    /**
     * Current positions of the four handles in view coordinates, created by setBitmap; onDraw and
     * the touch hit tests read them, and ACTION_MOVE mutates them in place.
     */
    public Point CIRCLE_TOP_LEFT;
    public Point CIRCLE_TOP_RIGHT;
    public Point CIRCLE_BOTTOM_LEFT;
    public Point CIRCLE_BOTTOM_RIGHT;
    /**
     * Set true when a move repositions a handle and set back to false after each draw; nothing in
     * this class reads it.
     */
    public boolean isTouchCirclePoints = true;
    public int LEFT;
    public int TOP;
    public int RIGHT;
    public int BOTTOM;
    private Bitmap mBitmap;
    private Bitmap mOriginalBitmap;
    private Paint mPaintBitmap;
    /**
     * Pointer whose movement drags the view; INVALID_POINTER_ID (-1) makes findPointerIndex return
     * -1, which stops view dragging until the next ACTION_DOWN.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Touch position at ACTION_DOWN (or after a pointer hand-off) in view-local coordinates; it is
     * not updated on move, so drag deltas are measured from this point.
     */
    private float mPrevX;
    private float mPrevY;
    private boolean isTranslateEnabled = true;
    /**
     * Only ever assigned ACTION_NONE, so the move branch guarded by it always runs.
     */
    private int mAction = ACTION_NONE;
    private String mKeyValue;
    /**
     * Rebuilt from the handle positions on every draw by setPolyToPoly.
     */
    public Matrix mBitmapMatrix;
    /**
     * The bitmap's unwarped rectangle inside the margin; fixed by setBitmap and used as the
     * allowed area for handle drops and for starting a view drag.
     */
    private Rect mBitmapRect;
    private Bitmap eraseBitmap;
    private Bitmap deleteBitmap;
    private Bitmap flipVBitmap;
    private Bitmap paintBitmap;
    private Bitmap eraseIconDst;
    private Bitmap deleteIconDst;
    private Bitmap flipIconDst;
    private Bitmap paintIconDst;


    /**
     * Only constructor that wires a listener; init must run after super so getResources is
     * available.
     */
    public NewStickerView(Context context, StickerActionListener stickerActionListener) {
        super(context);
        this.mStickerActionListener = stickerActionListener;
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The detector is fed this view and each event in onTouchEvent and reports pinch changes
        // to the listener, which transforms the whole view.
        this.mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());

        paintRect = new Paint();
        paintRect.setColor(getResources().getColor(R.color.colorPrimaryDark));
        paintRect.setAntiAlias(true);
        paintRect.setDither(true);
        paintRect.setStyle(Paint.Style.STROKE);
        paintRect.setStrokeJoin(Paint.Join.BEVEL);
        paintRect.setStrokeCap(Paint.Cap.BUTT);
        paintRect.setStrokeWidth(3);

        paintCircle = new Paint();
        paintCircle.setColor(Color.WHITE);
        paintCircle.setAntiAlias(true);
        paintCircle.setDither(true);
        paintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        paintCircle.setStrokeJoin(Paint.Join.BEVEL);
        paintCircle.setStrokeCap(Paint.Cap.BUTT);
        mBitmapMatrix = new Matrix();
        mBitmapRect = new Rect();

        eraseBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.erase);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_delete);
        flipVBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_flip);
        paintBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_paint);

        eraseIconDst = Bitmap.createBitmap(eraseBitmap.getWidth()+20, eraseBitmap.getHeight()+20, Bitmap.Config.ARGB_8888);
        deleteIconDst = Bitmap.createBitmap(deleteBitmap.getWidth()+20, deleteBitmap.getHeight()+20, Bitmap.Config.ARGB_8888);
        flipIconDst = Bitmap.createBitmap(flipVBitmap.getWidth()+20, flipVBitmap.getHeight()+20, Bitmap.Config.ARGB_8888);
        paintIconDst = Bitmap.createBitmap(paintBitmap.getWidth()+20, paintBitmap.getHeight()+20, Bitmap.Config.ARGB_8888);

    }


    /**
     * Mirrors the bitmap horizontally by scaling x by -1; requires setBitmap first, since mBitmap
     * is null until then. Only mBitmap is replaced, so getBitmap still returns the unflipped
     * original and the handles stay where they are.
     */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();

    }
    // set bitmap
    public void setBitmap(Bitmap bitmap) {
        // Throws NullPointerException for a null bitmap before any state changes.
        this.mBitmap = Objects.requireNonNull(bitmap, "Cannot draw null bitmap");
        // Kept separately so later flips of mBitmap leave what getBitmap returns unchanged.
        this.mOriginalBitmap =  bitmap;

        int padding = 50;
        // Sets FrameLayout parameters centred in the parent, so the view expects a FrameLayout
        // parent; each side gets the padding, hence padding*2.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mBitmap.getWidth() + (padding*2),
                mBitmap.getHeight() + (padding*2));
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);

        // The handles and the drag bounds start at the bitmap's corners, drawn at its own size in
        // the middle of the view. For example, a 200x100 bitmap gives a 300x200 view with rect
        // (50,50)-(250,150).
        LEFT=padding;
        TOP=padding;
        RIGHT=mBitmap.getWidth()+padding;
        BOTTOM=mBitmap.getHeight()+padding;
        mBitmapRect.set(LEFT,TOP,RIGHT,BOTTOM);
        CIRCLE_TOP_LEFT = new Point(LEFT,TOP);
        CIRCLE_TOP_RIGHT = new Point(RIGHT,TOP);
        CIRCLE_BOTTOM_LEFT = new Point(LEFT,BOTTOM);
        CIRCLE_BOTTOM_RIGHT = new Point(RIGHT,BOTTOM);

        invalidate();
    }

    // get bitmap
    public Bitmap getBitmap() {
        // Returns the bitmap as passed to setBitmap, ignoring flips; throws NullPointerException
        // if setBitmap was never called.
        return Objects.requireNonNull(mOriginalBitmap, "Set Bitmap must be called  before get bitmap");
    }

    // set key
    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    // set bitmap alpha
    public void setBitmapAlpha(int alpha) {
        // Paint alpha runs 0 (transparent) to 255 (opaque) and applies only to the sticker bitmap,
        // not the border or handles.
        mPaintBitmap.setAlpha(alpha);
        invalidate();
    }

    // get bitmap alpha
    public int getBitmapAlpha() {
        return mPaintBitmap.getAlpha();
    }


    // set borders visibility
    public void setBorderVisibility(boolean visibility) {
        // Besides hiding the border and handles, false also turns off handle and drag handling in
        // onTouchEvent.
        mBorderVisibility = visibility;

        invalidate();
    }

    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    private boolean inCircle(float x, float y, float centreX, float centreY)
    {
        // Hit test with a 40px radius, strict: a point exactly 40px from the centre misses. For a
        // centre (50,50), (74,82) is 40px away and misses, while (74,81) hits.
        return ((Math.pow(x - centreX,2.0)) + Math.pow(y - centreY, 2.0))< Math.pow(40, 2.0);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap != null) {
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            // Bitmap corners in the order top-left, bottom-left, bottom-right, top-right; the
            // zeros after index 7 are unused by the call.
            float[] src = {0, 0, 0, h, w, h, w, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Handle points start at index 8 in the same corner order as src, so each bitmap
            // corner lands on its handle and the bitmap is warped in perspective between them.
            float[] dst = {0, 0, 0, 0, 0, 0, 0, 0, CIRCLE_TOP_LEFT.x, CIRCLE_TOP_LEFT.y, CIRCLE_BOTTOM_LEFT.x, CIRCLE_BOTTOM_LEFT.y, CIRCLE_BOTTOM_RIGHT.x, CIRCLE_BOTTOM_RIGHT.y, CIRCLE_TOP_RIGHT.x, CIRCLE_TOP_RIGHT.y};
            // map the bitmap corners onto the four corner handles
            mBitmapMatrix.setPolyToPoly(src, 0, dst, 8, 4);
            canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaintBitmap);
            // Cleared after each draw; only a handle move in ACTION_MOVE sets it again.
            isTouchCirclePoints=false;

            if (mBorderVisibility) {

                canvas.drawLine(CIRCLE_TOP_LEFT.x, CIRCLE_TOP_LEFT.y, CIRCLE_BOTTOM_LEFT.x, CIRCLE_BOTTOM_LEFT.y, paintRect);
                canvas.drawLine(CIRCLE_TOP_LEFT.x, CIRCLE_TOP_LEFT.y, CIRCLE_TOP_RIGHT.x, CIRCLE_TOP_RIGHT.y, paintRect);
                canvas.drawLine(CIRCLE_TOP_RIGHT.x, CIRCLE_TOP_RIGHT.y, CIRCLE_BOTTOM_RIGHT.x, CIRCLE_BOTTOM_RIGHT.y, paintRect);
                canvas.drawLine(CIRCLE_BOTTOM_LEFT.x, CIRCLE_BOTTOM_LEFT.y, CIRCLE_BOTTOM_RIGHT.x, CIRCLE_BOTTOM_RIGHT.y, paintRect);

                // Handles are drawn with a 30px radius, while inCircle accepts touches up to 40px
                // from their centre.
                canvas.drawCircle(CIRCLE_TOP_LEFT.x, CIRCLE_TOP_LEFT.y, 30, paintCircle);
                canvas.drawCircle(CIRCLE_TOP_RIGHT.x, CIRCLE_TOP_RIGHT.y, 30, paintCircle);
                canvas.drawCircle(CIRCLE_BOTTOM_LEFT.x, CIRCLE_BOTTOM_LEFT.y, 30, paintCircle);
                canvas.drawCircle(CIRCLE_BOTTOM_RIGHT.x, CIRCLE_BOTTOM_RIGHT.y, 30, paintCircle);

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // if view is not active
        if (!mBorderVisibility) {
            // trigger on touch
            if (mStickerActionListener != null) {
                mStickerActionListener.onTouch(this);
            }

            // With translation enabled this returns false, so the touch is not consumed and, for
            // ACTION_DOWN, the view receives no further events of that gesture.
            return !isTranslateEnabled;
        }

        // trigger on touch
        if (mStickerActionListener != null) {
            // Fires for every event, before the detector or any move logic runs.
            mStickerActionListener.onTouch(this);
        }

        // scale gesture detector
        mScaleGestureDetector.onTouchEvent(this, ev);

        // if translate is disabled
        if (!isTranslateEnabled) {
            // The detector has already received the event, so pinch scale and rotate still work
            // when view dragging is disabled.
            return true;
        }

        // bring view to front
        this.bringToFront();
        // Masking with ACTION_MASK removes the pointer index bits so secondary-pointer events
        // match their base action.
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                mAction = ACTION_NONE;
                mPrevX = ev.getX();
                mPrevY = ev.getY();
                // The first finger becomes the drag pointer; ACTION_POINTER_UP may later hand this
                // role to another finger.
                mActivePointerId = ev.getPointerId(0);

                // reset action if a scale gesture is in progress
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // if scale gesture is in progress, cancel action
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                // Handles are checked in the order top-left, top-right, bottom-left, bottom-right,
                // so when two handles lie within 40px of the touch the earlier one wins.
                if (mAction == ACTION_NONE) {
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    if (inCircle(x, y, CIRCLE_TOP_LEFT.x, CIRCLE_TOP_LEFT.y)) {
                        // Rect.contains excludes the right and bottom edges, so a handle can only
                        // be dropped strictly inside the original rectangle. For rect
                        // (50,50)-(250,150), a touch at (70,60) moves top-left there, while
                        // (40,60) is near the handle but outside and cancels dragging instead.
                        if (mBitmapRect.contains(x, y)) {
                            isTouchCirclePoints = true;
                            CIRCLE_TOP_LEFT.set(x, y);
                        } else {
                            // Stops view dragging until the next ACTION_DOWN, since
                            // findPointerIndex(-1) yields -1.
                            mActivePointerId = INVALID_POINTER_ID;
                        }
                    } else if (inCircle(x, y, CIRCLE_TOP_RIGHT.x, CIRCLE_TOP_RIGHT.y)) {
                        if (mBitmapRect.contains(x, y)) {
                            isTouchCirclePoints = true;
                            CIRCLE_TOP_RIGHT.set(x, y);
                        } else {
                            mActivePointerId = INVALID_POINTER_ID;
                        }
                    } else if (inCircle(x, y, CIRCLE_BOTTOM_LEFT.x, CIRCLE_BOTTOM_LEFT.y)) {
                        if (mBitmapRect.contains(x, y)) {
                            isTouchCirclePoints = true;
                            CIRCLE_BOTTOM_LEFT.set(x, y);
                        } else {
                            mActivePointerId = INVALID_POINTER_ID;
                        }
                    } else if (inCircle(x, y, CIRCLE_BOTTOM_RIGHT.x, CIRCLE_BOTTOM_RIGHT.y)) {
                        if (mBitmapRect.contains(x, y)) {
                            isTouchCirclePoints = true;
                            CIRCLE_BOTTOM_RIGHT.set(x, y);
                        } else {
                            mActivePointerId = INVALID_POINTER_ID;
                        }
                    } else {
                        // Not near any handle, so drag the whole view, but only while the first
                        // finger is inside the original rectangle.
                        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        if (pointerIndex != -1) {
                            final float x2 = ev.getX(pointerIndex);
                            final float y2 = ev.getY(pointerIndex);

                            // only move view if pinch zoom is not in progress
                            if (!mScaleGestureDetector.isInProgress()) {
                                if (mBitmapRect.contains(x, y)) {
                                    // The delta is taken from the down position in view-local
                                    // coordinates; because the view itself moves, a finger held
                                    // still relative to the view gives a zero delta.
                                    adjustTranslation(this, x2 - mPrevX, y2 - mPrevY);
                                }
                            } else {

                                mAction = ACTION_NONE;
                            }
                        }
                    }
                    invalidate();

                }

                break;

            case MotionEvent.ACTION_UP:

                // check if in progress
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }

                mActivePointerId = INVALID_POINTER_ID;
                // Midpoints use integer division; with handles at (50,50)-(250,150), the right
                // midpoint is (250,100), so lifting within 40px of it calls onPaint.
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // edge midpoints act as buttons: top does nothing, right paints, bottom erases, left deletes

                if (inCircle(x, y, (CIRCLE_TOP_LEFT.x + CIRCLE_TOP_RIGHT.x) / 2, (CIRCLE_TOP_LEFT.y + CIRCLE_TOP_RIGHT.y) / 2)) {
                } else if (inCircle(x, y, (CIRCLE_TOP_RIGHT.x + CIRCLE_BOTTOM_RIGHT.x) / 2, (CIRCLE_TOP_RIGHT.y + CIRCLE_BOTTOM_RIGHT.y) / 2)) {
                    Log.d("NEWSTIRCKERVIEW", "PAINT");
                    if (mStickerActionListener != null)
                        mStickerActionListener.onPaint(this);
                } else if (inCircle(x, y, (CIRCLE_BOTTOM_LEFT.x + CIRCLE_BOTTOM_RIGHT.x) / 2, (CIRCLE_BOTTOM_LEFT.y + CIRCLE_BOTTOM_RIGHT.y) / 2)) {
                    Log.d("NEWSTIRCKERVIEW", "Erase");
                    if (mStickerActionListener != null)
                        mStickerActionListener.onErase(this);
                } else if (inCircle(x, y, (CIRCLE_BOTTOM_LEFT.x + CIRCLE_TOP_LEFT.x) / 2, (CIRCLE_BOTTOM_LEFT.y + CIRCLE_TOP_LEFT.y) / 2)) {
                    Log.d("NEWSTIRCKERVIEW", "DELETE");
                    if (mStickerActionListener != null)
                        mStickerActionListener.onDelete(this);
                }


                break;

            case MotionEvent.ACTION_POINTER_UP:

                // Extracts which pointer went up from the index bits packed into the action value.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // When the drag pointer lifts, the other of the first two pointers takes over
                    // and its position becomes the new reference, so the view does not jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = ev.getX(newPointerIndex);
                    mPrevY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag pointer; handles keep their last positions.
                mActivePointerId = INVALID_POINTER_ID;
                break;
        }

        return true;
    }

    // adjust translation
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        // mapVectors applies the view's scale and rotation but not its translation, turning a
        // view-local delta into parent movement; at scale 2, a local delta of (10,0) moves the
        // view by (20,0).
        final float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    // StickerActionListener interface
    public interface StickerActionListener {
        void onTouch(NewStickerView newStickerView);

        void onDelete(NewStickerView newStickerView);

        void onErase(NewStickerView newStickerView);

        void onPaint(NewStickerView newStickerView);
    }

    // ScaleGestureListener
    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Span vector and focus point captured when a pinch begins; rotation angle and translation
         * in onScale are measured against them.
         */
        private Vector2D mPrevSpanVector = new Vector2D();
        private float mPivotX;
        private float mPivotY;
        private boolean isRotateEnabled = true;
        private boolean isScaleEnabled = true;
        private float minimumScale = .2f;
        private float maximumScale = 3.0f;

        private ScaleGestureListener() {
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // Records the pinch start; returning true lets the detector go on to report onScale.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            Log.e("detector", String.valueOf(detector.getCurrentSpan()));
            Log.e("detector", String.valueOf(detector.getCurrentSpanX()));
            Log.e("detector", String.valueOf(detector.getCurrentSpanY()));
            Log.e("detector", String.valueOf(detector.getFocusX()));
            Log.e("detector", String.valueOf(detector.getFocusY()));
            Log.e("detector", String.valueOf(detector.getScaleFactor()));
            TransformInfo info = new TransformInfo();
            // A disabled scale or rotate contributes the neutral value 1.0 or 0.0, so move leaves
            // that property unchanged.
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector()) : 0.0f;
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;
            move(view, info);
            return false;
        }

        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // The new scale multiplies the current one and is clamped to [0.2, 3.0]; 2.5 times a
            // factor of 1.5 gives 3.75, which becomes 3.0. X and Y always get the same value.
            float scale = view.getScaleX() * info.deltaScale;
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            // The angle is wrapped into roughly -180..180 before being applied.
            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            // Pivot values are compared exactly, so any change in focus point triggers the
            // compensation below.
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            // Changing the pivot would shift where the view renders; mapping the local origin
            // before and after the change and subtracting the difference from the translation
            // keeps the view visually in place.
            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        private float adjustAngle(float degrees) {
            // Wraps by one turn only: 190 becomes -170 and -200 becomes 160, but an input beyond
            // ±540 stays outside the range.
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }

            return degrees;
        }

        /**
         * Per-event bundle built in onScale and read by move; its private fields are reachable
         * because it is nested in the listener.
         */
        public class TransformInfo {
            private float deltaX;
            private float deltaY;
            private float deltaScale;
            private float deltaAngle;
            private float pivotX;
            private float pivotY;
            private float minimumScale;
            private float maximumScale;

            private TransformInfo() {
            }
        }

    }

}
