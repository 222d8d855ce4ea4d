// Stand-in for the camera SDK's preview renderer: IRenderCallback.
package com.sankuai.saas.foundation.camera.previewer.surface;

import android.opengl.EGLContext;

/** Hears of the preview's GL context and of each drawn texture. */
public interface IRenderCallback {
    void onEGLContextEnable(EGLContext eglContext);

    void onDrawTexture(int textureId, long timestamp);
}
