// Stand-in for the CropIwa crop view library (not served by any registry): shows the image fitted
// in the view with a crop overlay, the largest rectangle of the configured ratio centred on the
// image (the whole image for IMG_SRC or a dynamic crop). crop() writes that region to the save
// config's Uri and reports to the listeners afterwards, as the library does.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.steelkiwi.cropiwa.config.CropIwaOverlayConfig;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The library's view also lets the user move and zoom the image by gestures; this stub handles no
 * touch, so the crop region follows only from the configured ratio.
 */
public class CropIwaView extends View {

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final CropIwaOverlayConfig overlayConfig = new CropIwaOverlayConfig(this::invalidate);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public CropIwaOverlayConfig configureOverlay() {
        return overlayConfig;
    }

    public void setImageUri(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
            invalidate();
        } catch (Exception e) {
            if (errorListener != null) {
                errorListener.onError(e);
            }
        }
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void crop(CropIwaSaveConfig saveConfig) {
        post(() -> {
            try {
                Rect region = cropRegion();
                Bitmap cropped = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
                try (OutputStream out = getContext().getContentResolver().openOutputStream(saveConfig.getDstUri())) {
                    cropped.compress(saveConfig.getCompressFormat(), saveConfig.getQuality(), out);
                }
                if (cropSaveCompleteListener != null) {
                    cropSaveCompleteListener.onCroppedRegionSaved(saveConfig.getDstUri());
                }
            } catch (Exception e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        });
    }

    /** The overlay's region in the bitmap's pixels. */
    private Rect cropRegion() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        AspectRatio ratio = overlayConfig.getAspectRatio();
        // With dynamic crop the library lets the user change the overlay's ratio by dragging it;
        // this stub has no dragging and crops the whole image instead.
        if (overlayConfig.isDynamicCrop() || ratio == AspectRatio.IMG_SRC) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = width * ratio.height / ratio.width;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * ratio.width / ratio.height;
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, fit, bitmapPaint);
        RectF overlay = new RectF(cropRegion());
        fit.mapRect(overlay);
        canvas.save();
        canvas.clipOutRect(overlay);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(overlay, borderPaint);
    }
}
