/*
 * Camera view that supplies a surface-backed previewer: createPreviewer builds one
 * SurfacePreviewer on its first call and keeps it in a field, so every later call returns that
 * same instance whatever context is passed.
 */
package com.meituan.android.edfu.mbar.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meituan.android.edfu.edfucamera.cameraview.EdfuCameraView;
import com.meituan.android.edfu.edfupreviewer.api.IEdfuPreviewer;
import com.meituan.android.edfu.edfupreviewer.surface.SurfacePreviewer;

public class EdfuCameraSurface extends EdfuCameraView {
    public EdfuCameraSurface(Context context) {
        super(context);
    }

    @Override
    public IEdfuPreviewer createPreviewer(Context mContext){
        if(previewer == null){
            previewer = new SurfacePreviewer(mContext);
        }
        return previewer;
    }

    public EdfuCameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private IEdfuPreviewer previewer;
}
