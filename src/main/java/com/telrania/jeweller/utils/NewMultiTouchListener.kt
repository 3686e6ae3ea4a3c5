package com.telrania.jeweller.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

import kotlin.math.roundToInt

/**
 * Turns a two-finger pinch on the view into a zoom progress of 0..10 and reports it; the view
 * itself is scaled by whoever applies the progress, at scale = progress / 10 + 0.6.
 */
class NewMultiTouchListener(private val mOnZoom: (Int) -> Unit) : View.OnTouchListener {

    private val mScaleGestureDetector =
        ScaleGestureDetector(object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            /**
             * Event coordinates are the view's own, so the span measured against the gesture's
             * start already allows for the scale applied so far; returning false keeps that start.
             */
            override fun onScale(view: View, detector: ScaleGestureDetector): Boolean {
                val scale = view.scaleX * detector.scaleFactor
                mOnZoom(((scale - 0.6f) * 10).roundToInt().coerceIn(0, 10))
                return false
            }
        })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        mScaleGestureDetector.onTouchEvent(view, event)
        return true
    }
}
