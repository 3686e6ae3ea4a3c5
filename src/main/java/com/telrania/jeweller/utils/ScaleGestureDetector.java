package com.telrania.jeweller.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * A two-finger gesture detector that, unlike the framework's, passes the touched view to its
 * listener and also reports the vector between the fingers, from which a rotation can be read.
 * Coordinates are those of the events given to onTouchEvent. The previous values move on only
 * when onScale returns true, so a listener returning false gets the change since onScaleBegin.
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private static final int INVALID_POINTER_ID = -1;

    private final OnScaleGestureListener mListener;
    private boolean mGestureInProgress;
    private int mFirstPointerId = INVALID_POINTER_ID;
    private int mSecondPointerId = INVALID_POINTER_ID;
    private float mFocusX;
    private float mFocusY;
    private final Vector2D mCurrSpanVector = new Vector2D();
    private final Vector2D mPrevSpanVector = new Vector2D();

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    /**
     * The gesture begins when a second finger goes down and ends when either of its two fingers
     * lifts or the touch ends.
     */
    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!mGestureInProgress && event.getPointerCount() >= 2) {
                    mFirstPointerId = event.getPointerId(0);
                    mSecondPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : event.getActionIndex());
                    if (setSpan(event)) {
                        mPrevSpanVector.set(mCurrSpanVector);
                        mGestureInProgress = mListener.onScaleBegin(view, this);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mGestureInProgress && setSpan(event) && mListener.onScale(view, this)) {
                    mPrevSpanVector.set(mCurrSpanVector);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                if (liftedId == mFirstPointerId || liftedId == mSecondPointerId) {
                    endGesture(view);
                }
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture(view);
                break;
        }
        return true;
    }

    private void endGesture(View view) {
        if (mGestureInProgress) {
            mGestureInProgress = false;
            mListener.onScaleEnd(view, this);
        }
        mFirstPointerId = INVALID_POINTER_ID;
        mSecondPointerId = INVALID_POINTER_ID;
    }

    /**
     * Reads the two fingers' positions; false when one of them is not in the event.
     */
    private boolean setSpan(MotionEvent event) {
        int first = event.findPointerIndex(mFirstPointerId);
        int second = event.findPointerIndex(mSecondPointerId);
        if (first == -1 || second == -1) {
            return false;
        }
        float x0 = event.getX(first);
        float y0 = event.getY(first);
        float x1 = event.getX(second);
        float y1 = event.getY(second);
        mCurrSpanVector.set(x1 - x0, y1 - y0);
        mFocusX = (x0 + x1) / 2;
        mFocusY = (y0 + y1) / 2;
        return true;
    }

    public boolean isInProgress() {
        return mGestureInProgress;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public float getCurrentSpan() {
        return mCurrSpanVector.length();
    }

    public float getCurrentSpanX() {
        return Math.abs(mCurrSpanVector.x);
    }

    public float getCurrentSpanY() {
        return Math.abs(mCurrSpanVector.y);
    }

    public Vector2D getCurrentSpanVector() {
        return mCurrSpanVector;
    }

    public float getPreviousSpan() {
        return mPrevSpanVector.length();
    }

    /**
     * Current span over previous span; 1 when the previous span is zero.
     */
    public float getScaleFactor() {
        float previousSpan = getPreviousSpan();
        return previousSpan > 0 ? getCurrentSpan() / previousSpan : 1f;
    }
}
