package com.telrania.jeweller.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets one finger drag the touched view and two fingers scale and rotate it about their midpoint.
 * Every new touch first reports the view to mOnViewTouched. Event coordinates are the view's own,
 * so once the view has followed the finger the remaining offset is zero.
 */
class MultiTouchListener(private val mOnViewTouched: (View) -> Unit) : View.OnTouchListener {

    private val mScaleGestureDetector = ScaleGestureDetector(ScaleGestureListener())
    private var mActivePointerId = INVALID_POINTER_ID
    private var mPrevX = 0f
    private var mPrevY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(view, event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mPrevX = event.x
                mPrevY = event.y
                mActivePointerId = event.getPointerId(0)
                mOnViewTouched(view)
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = event.findPointerIndex(mActivePointerId)
                if (pointerIndex != -1 && !mScaleGestureDetector.isInProgress) {
                    adjustTranslation(view, event.getX(pointerIndex) - mPrevX, event.getY(pointerIndex) - mPrevY)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // When the dragging finger lifts, the other one takes over from where it is.
                val pointerIndex = event.actionIndex
                if (event.getPointerId(pointerIndex) == mActivePointerId) {
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mPrevX = event.getX(newPointerIndex)
                    mPrevY = event.getY(newPointerIndex)
                    mActivePointerId = event.getPointerId(newPointerIndex)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mActivePointerId = INVALID_POINTER_ID
        }
        return true
    }

    private inner class ScaleGestureListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private var mPivotX = 0f
        private var mPivotY = 0f
        private val mPrevSpanVector = Vector2D()

        override fun onScaleBegin(view: View, detector: ScaleGestureDetector): Boolean {
            mPivotX = detector.focusX
            mPivotY = detector.focusY
            mPrevSpanVector.set(detector.currentSpanVector)
            return true
        }

        /**
         * Returns false so each event measures against the gesture's start, which the view has
         * already moved towards.
         */
        override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
            setPivot(view, mPivotX, mPivotY)
            adjustTranslation(view, detector.focusX - mPivotX, detector.focusY - mPivotY)
            val scale = (view.scaleX * detector.scaleFactor).coerceIn(MINIMUM_SCALE, MAXIMUM_SCALE)
            view.scaleX = scale
            view.scaleY = scale
            view.rotation = view.rotation + Vector2D.getAngle(mPrevSpanVector, detector.currentSpanVector)
            return false
        }
    }

    companion object {
        private const val INVALID_POINTER_ID = -1
        private const val MINIMUM_SCALE = 0.2f
        private const val MAXIMUM_SCALE = 3.0f

        /**
         * Moves the view by a delta given in its own coordinates, turned into the parent's by the
         * view's scale and rotation.
         */
        private fun adjustTranslation(view: View, deltaX: Float, deltaY: Float) {
            val deltaVector = floatArrayOf(deltaX, deltaY)
            view.matrix.mapVectors(deltaVector)
            view.translationX = view.translationX + deltaVector[0]
            view.translationY = view.translationY + deltaVector[1]
        }

        /**
         * Moves the pivot to the fingers' midpoint while keeping the view where it is drawn.
         */
        private fun setPivot(view: View, pivotX: Float, pivotY: Float) {
            if (view.pivotX == pivotX && view.pivotY == pivotY) return
            val prevPoint = floatArrayOf(0f, 0f)
            view.matrix.mapPoints(prevPoint)
            view.pivotX = pivotX
            view.pivotY = pivotY
            val currPoint = floatArrayOf(0f, 0f)
            view.matrix.mapPoints(currPoint)
            view.translationX = view.translationX - (currPoint[0] - prevPoint[0])
            view.translationY = view.translationY - (currPoint[1] - prevPoint[1])
        }
    }
}
