// Stand-in for GPUImage's GPUImage (the real one renders on the GPU, which hangs under
// Robolectric): holds the image and the filter, shows the image as the surface view's background
// (the real one renders it there) and hands the image back unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE }

    private GLSurfaceView mGlSurfaceView;
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
    private Bitmap mBitmap;
    private GPUImageFilter mFilter;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mGlSurfaceView.setBackground(new BitmapDrawable(mGlSurfaceView.getResources(), bitmap));
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mBitmap;
    }
}
