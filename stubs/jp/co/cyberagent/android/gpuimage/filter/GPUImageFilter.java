// Stand-in for GPUImage's GPUImageFilter (the real one is a GPU shader program): holds its shaders.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
    private final String mVertexShader;
    private final String mFragmentShader;

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }
}
