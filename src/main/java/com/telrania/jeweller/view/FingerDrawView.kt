package com.telrania.jeweller.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows a bitmap fitted to the view and draws the finger's strokes into a mutable copy of it
 * with [paint]: the erase screen clears pixels, the paint screen colours them.
 */
class FingerDrawView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * The edited copy; strokes are drawn into it in its own pixels.
     */
    lateinit var bitmap: Bitmap
        private set
    private lateinit var mCanvas: Canvas
    private val mMatrix = Matrix()
    private val mInverse = Matrix()
    private val mPoint = FloatArray(2)
    private var mLastX = 0f
    private var mLastY = 0f
    // Brush width on screen; divided by the fit scale so a stroke looks the same on any bitmap.
    private val mBrushSize = 20 * resources.displayMetrics.density

    fun setImage(image: Bitmap) {
        bitmap = image.copy(Bitmap.Config.ARGB_8888, true)
        // The copy keeps an opaque source's "no alpha" flag, which would save cleared pixels black.
        bitmap.setHasAlpha(true)
        mCanvas = Canvas(bitmap)
        invalidate()
    }

    private fun fitMatrix(): Matrix {
        mMatrix.setRectToRect(
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        return mMatrix
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (::bitmap.isInitialized) {
            canvas.drawBitmap(bitmap, fitMatrix(), null)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!::bitmap.isInitialized) {
            return false
        }
        // The touch point is mapped back from the view into the bitmap's pixels.
        fitMatrix().invert(mInverse)
        mPoint[0] = event.x
        mPoint[1] = event.y
        mInverse.mapPoints(mPoint)
        paint.strokeWidth = mBrushSize / mMatrix.mapRadius(1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> mCanvas.drawPoint(mPoint[0], mPoint[1], paint)
            MotionEvent.ACTION_MOVE -> mCanvas.drawLine(mLastX, mLastY, mPoint[0], mPoint[1], paint)
        }
        mLastX = mPoint[0]
        mLastY = mPoint[1]
        invalidate()
        return true
    }
}
