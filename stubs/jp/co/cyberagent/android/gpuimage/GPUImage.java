// Stand-in for GPUImage's GPUImage (the real one renders on the GPU, which hangs under
// Robolectric): holds the image and the filter and hands the image back unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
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
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mBitmap;
    }
}
