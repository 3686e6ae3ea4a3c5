package com.telrania.jeweller.textSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Text laid out with a StaticLayout across the width of its drawable and centred in its height.
 * The sticker's box is the drawable's intrinsic size; the text size is in sp.
 */
public class TextSticker extends Sticker {

    private static final float DEFAULT_TEXT_SIZE = 32;
    private static final float MIN_TEXT_SIZE = 6;
    private static final float ITALIC_SKEW = -0.25f;

    private final DisplayMetrics mDisplayMetrics;
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mDrawable;
    private String mText = "";
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
    private float mTextSize = DEFAULT_TEXT_SIZE;
    private int mShadowValue;

    public TextSticker(Context context) {
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Keeps the alpha set by {@link #setAlpha(int)}.
     */
    public void setTextColor(int color) {
        int alpha = mTextPaint.getAlpha();
        mTextPaint.setColor(color);
        mTextPaint.setAlpha(alpha);
    }

    public void setAlpha(int alpha) {
        mTextPaint.setAlpha(alpha);
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
    }

    public float getTextsize() {
        return mTextSize;
    }

    public void setTextsize(int textSize) {
        mTextSize = textSize;
    }

    public int getShadowValue() {
        return mShadowValue;
    }

    /**
     * The value is the shadow's blur radius; the shadow falls half of it right and down. 0 removes
     * the shadow.
     */
    public void setShadow(int value) {
        mShadowValue = value;
        mTextPaint.setShadowLayer(value, value / 2f, value / 2f, Color.BLACK);
    }

    // Bold, italic and underline each toggle on every call.
    public void setBold() {
        mTextPaint.setFlags(mTextPaint.getFlags() ^ Paint.FAKE_BOLD_TEXT_FLAG);
    }

    public void setItalic() {
        mTextPaint.setTextSkewX(mTextPaint.getTextSkewX() == 0 ? ITALIC_SKEW : 0);
    }

    public void setUnderline() {
        mTextPaint.setUnderlineText(!mTextPaint.isUnderlineText());
    }

    /**
     * Shrinks the text size 1 sp at a time until the text fits the drawable's height (not below
     * 6 sp). It never grows the text.
     */
    public void resizeText() {
        while (mTextSize > MIN_TEXT_SIZE && createLayout().getHeight() > getHeight()) {
            mTextSize--;
        }
    }

    @Override
    int getWidth() {
        return mDrawable.getBounds().width();
    }

    @Override
    int getHeight() {
        return mDrawable.getBounds().height();
    }

    @Override
    void draw(Canvas canvas) {
        mDrawable.draw(canvas);
        StaticLayout layout = createLayout();
        canvas.save();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @SuppressWarnings("deprecation")
    private StaticLayout createLayout() {
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSize,
                mDisplayMetrics));
        return new StaticLayout(mText, mTextPaint, getWidth(), mAlignment, 1f, 0f, false);
    }
}
