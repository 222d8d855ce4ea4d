// Stand-in for the camera SDK's preview renderer: AgorithmRender (an algorithm drawing over the preview).
package com.sankuai.saas.foundation.camera.previewer.api;

/** Processes each preview texture before it is shown; gives the texture to show. */
public interface AgorithmRender {
    int onDrawTexture(int textureId, int width, int height);
}
