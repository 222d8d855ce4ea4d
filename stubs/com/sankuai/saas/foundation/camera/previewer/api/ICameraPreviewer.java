// Stand-in for the camera SDK's preview renderer: ICameraPreviewer.
package com.sankuai.saas.foundation.camera.previewer.api;

import android.graphics.Bitmap;
import android.view.View;

import com.sankuai.saas.foundation.camera.previewer.surface.IRenderCallback;

/** The view that shows the camera's preview texture. */
public interface ICameraPreviewer {

    View getView();

    int getViewWidth();

    int getViewHeight();

    /** The surface (texture) the camera writes its preview into; null until it exists. */
    Object getCameraSurface();

    void setPreviewSize(int width, int height);

    void setDisplayOrientation(int displayOrientation, boolean landscape);

    void setRenderCallback(IRenderCallback callback);

    void setProduct(AgorithmRender render);

    void setRenderEnable(boolean enable);

    /** The frame on screen, or null when none has been drawn. */
    Bitmap getBitmap();
}
