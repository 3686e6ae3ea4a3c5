/*
 * Draws a grey ring, a coloured arc over it from the top through the current value, and a thumb
 * dot at the value's angle. Touch down and move turn the finger's angle about the centre into a
 * whole degree, store it through setCurProcess (which redraws) and report it to the listener. The
 * value set from touch is 0..359; setCurProcess stores any int as given.
 */
package com.telrania.jeweller.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telrania.jeweller.R;

/**
 * A round dial: the thumb follows the finger around the centre, and the value is its angle in
 * degrees, 0 at the top, growing clockwise up to 360.
 */
public class CircularSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onChanged(CircularSeekBar bar, int value);
    }

    private static final float TRACK_WIDTH_DP = 3f;
    private static final float THUMB_RADIUS_DP = 8f;

    private OnSeekBarChangeListener mListener;
    /**
     * Degrees clockwise from the top; it is both the arc's sweep and the thumb's angle.
     */
    private int mCurProcess;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mThumbRadius;

    public CircularSeekBar(Context context) {
        super(context);
        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        int color = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mThumbRadius = THUMB_RADIUS_DP * density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(TRACK_WIDTH_DP * density);
        mTrackPaint.setColor(Color.LTGRAY);
        // Copies the track's stroke style and width, so only the colour differs.
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
    }

    public int getCurProcess() {
        return mCurProcess;
    }

    public void setCurProcess(int curProcess) {
        mCurProcess = curProcess;
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the thumb radius so the thumb stays inside the view.
        float radius = Math.min(cx, cy) - mThumbRadius;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(mOval, mTrackPaint);
        // Canvas angles start at 3 o'clock and run clockwise, so -90 starts the arc at the top.
        canvas.drawArc(mOval, -90, mCurProcess, false, mProgressPaint);
        double angle = Math.toRadians(mCurProcess);
        // Screen y grows downward, hence minus cos; at 90 the thumb sits at cx + radius, cy, on
        // the right.
        canvas.drawCircle(cx + radius * (float) Math.sin(angle), cy - radius * (float) Math.cos(angle),
                mThumbRadius, mThumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // atan2(dx, -dy) measures clockwise from the top in -180..180; a finger straight left
            // of centre gives atan2(-r, 0) = -90.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                    getHeight() / 2f - event.getY()));
            // Adding 360 before the modulo maps -90 to 270; an angle such as -0.3 rounds to 360
            // and wraps to 0.
            setCurProcess((int) Math.round(angle + 360) % 360);
            if (mListener != null) {
                // Called on every down and move, even when the value has not changed.
                mListener.onChanged(this, mCurProcess);
            }
        }
        // Claims every event so the view keeps getting the rest of the gesture; other actions do
        // nothing.
        return true;
    }
}
