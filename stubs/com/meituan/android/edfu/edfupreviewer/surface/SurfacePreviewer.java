// Stand-in for the Edfu camera SDK's SurfaceView previewer (frames are not drawn on this host).
package com.meituan.android.edfu.edfupreviewer.surface;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.meituan.android.edfu.edfupreviewer.api.IEdfuPreviewer;

public class SurfacePreviewer implements IEdfuPreviewer {

    private final SurfaceView surfaceView;

    public SurfacePreviewer(Context context) {
        surfaceView = new SurfaceView(context);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public int getViewWidth() {
        return surfaceView.getWidth();
    }

    @Override
    public int getViewHeight() {
        return surfaceView.getHeight();
    }
}
