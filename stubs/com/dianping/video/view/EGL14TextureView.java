// Stand-in for the video SDK's EGL14 texture view, a GL host: a TextureView that would run its
// renderer on an EGL14 render thread. No EGL runs here, so the renderer is kept and never called.
package com.dianping.video.view;

import android.content.Context;
import android.opengl.EGLConfig;
import android.util.AttributeSet;
import android.view.TextureView;

public class EGL14TextureView extends TextureView {

    public interface Renderer {
        void onSurfaceCreated(EGLConfig config);

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    private Renderer renderer;
    private int clientVersion;
    private int renderMode;

    public EGL14TextureView(Context context) {
        super(context);
    }

    public EGL14TextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
        this.clientVersion = version;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /** Called on the render thread when the GL context goes, to free the renderer's GL objects. */
    protected void onGLRelease() {
    }
}
