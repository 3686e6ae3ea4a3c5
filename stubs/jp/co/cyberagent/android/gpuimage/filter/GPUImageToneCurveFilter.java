// Stand-in for GPUImage's GPUImageToneCurveFilter (the real one is a GPU shader program): holds the
// curve file's bytes.
package jp.co.cyberagent.android.gpuimage.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private byte[] mCurve;

    public GPUImageToneCurveFilter() {
        super(null, null);
    }

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            input.close();
            mCurve = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
