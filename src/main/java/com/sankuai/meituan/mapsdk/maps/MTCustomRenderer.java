/*
 * GLSurfaceView renderer that must also implement a release method.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.opengl.GLSurfaceView;

/**
 * 自定义渲染器的父接口
 */
public interface MTCustomRenderer extends GLSurfaceView.Renderer {
    public void release();
}
