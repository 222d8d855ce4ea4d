/*
 * Holds the options for creating a map view: a render mode and an initial camera position set
 * through chaining setters, and an optional external surface with its width and height. The
 * remaining feature getters return fixed values and have no matching setters.
 */
package com.sankuai.meituan.mapsdk.api;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

public class MapViewOptions
{
    public static final int RENDER_MODE_DEFAULT   = 0;

    public static final int RENDER_MODE_ALTERNATE = 1;

    public static final int RENDER_MODE_EXTRA     = 2;

    /**
     * Starts at 0, the value of RENDER_MODE_DEFAULT; setRenderMode accepts any int without a range
     * check.
     */
    private int             renderMode;

    /**
     * Stays null until setCameraPosition is called.
     */
    private CameraPosition  cameraPosition;

    /**
     * Typed as Object so it can hold either a SurfaceTexture or a Surface; setSurface stores
     * nothing else.
     */
    private Object          surface;

    public MapViewOptions setRenderMode( int renderMode )
    {
        this.renderMode = renderMode;
        return this;
    }

    public int getRenderMode()
    {
        return renderMode;
    }

    public MapViewOptions setCameraPosition( CameraPosition cameraPosition )
    {
        this.cameraPosition = cameraPosition;
        return this;
    }

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    public String getMapTypeName()
    {
        // Returns MapImpl.MapType.DEFAULT whatever else has been set.
        return MapImpl.MapType.DEFAULT;
    }

    public boolean isVectorRenderEnabled()
    {
        return false;
    }

    public boolean isItemCullingEnabled()
    {
        return false;
    }

    public boolean isBaseMapVisible()
    {
        return true;
    }

    public boolean isBearingEnabled()
    {
        return true;
    }

    public boolean isCameraDirectionVisible()
    {
        return true;
    }

    public boolean isTiltEnabled()
    {
        return true;
    }

    public boolean isCacheBackground()
    {
        return false;
    }

    public boolean isBackgroundColorEnabled()
    {
        return true;
    }

    public boolean isLogoTextColorEnabled()
    {
        return true;
    }

    /**
     * 获取设置的Surface
     */
    public Object getSurface()
    {
        return surface;
    }

    /**
     * 设置指定的Surface以及指定Surface的宽高
     * 针对此方法，详细说明为:
     * 1. 指定的surface仅类型为SurfaceTexture/Surface，才会生效。
     * 2. 其他实例性对象调用该方法，不会报异常，但也不会生效。
     * 3. 宽高为指定Surface的宽高。
     */
    public void setSurface( Object surface, int width, int height )
    {
        // Any other argument, null included, is ignored, and the previous surface, width and
        // height remain.
        if (surface instanceof SurfaceTexture || surface instanceof Surface)
        {
            this.surface = surface;
            this.surfaceWidth = width;
            this.surfaceHeight = height;
        }
    }

    /**
     * Stays 0 until setSurface accepts a surface.
     */
    public int getSurfaceWidth()
    {
        return surfaceWidth;
    }

    public int getSurfaceHeight()
    {
        return surfaceHeight;
    }

    private int surfaceWidth;
    private int surfaceHeight;
}
