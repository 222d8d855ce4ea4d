// Stand-in for the camera SDK's preview renderer: SurfacePreviewer (no camera host here, so it draws nothing).
package com.sankuai.saas.foundation.camera.previewer.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sankuai.saas.foundation.camera.previewer.api.AgorithmRender;
import com.sankuai.saas.foundation.camera.previewer.api.ICameraPreviewer;

/**
 * A plain view standing where the preview goes. It keeps the preview settings it is given; with
 * no camera feeding it, it has no surface and no frame.
 */
public class SurfacePreviewer extends View implements ICameraPreviewer {

    private int previewWidth;
    private int previewHeight;
    private int displayOrientation;
    private boolean landscape;
    private IRenderCallback renderCallback;
    private AgorithmRender product;
    private boolean renderEnable = true;

    public SurfacePreviewer(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    @Override
    public Object getCameraSurface() {
        return null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setDisplayOrientation(int displayOrientation, boolean landscape) {
        this.displayOrientation = displayOrientation;
        this.landscape = landscape;
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        renderCallback = callback;
    }

    @Override
    public void setProduct(AgorithmRender render) {
        product = render;
    }

    @Override
    public void setRenderEnable(boolean enable) {
        renderEnable = enable;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
