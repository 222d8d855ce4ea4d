/*
 * Image overlay source placed by an array of corner coordinates. create builds and adds the native
 * object, and setCoordinates and setBitmap then update it through the engine.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

import android.graphics.Bitmap;

import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.mapcore.utils.Validator;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

public class ImageSource extends Source {
    public LatLng coordinates[];

    public ImageSource(IRenderEngine engine, String sourceId, LatLng[] coordinates) {
        super(engine, sourceId);
        // A null argument becomes four LatLng(0, 0) points, so the engine still gets a
        // four-element array.
        if (coordinates != null) {
            this.coordinates = coordinates;
        } else {
            this.coordinates = new LatLng[]{new LatLng(0, 0), new LatLng(0, 0),
                    new LatLng(0, 0), new LatLng(0, 0)};
        }
    }

    @Override
    public boolean create(boolean useCache) {
        // Unlike GeoJsonSource, there is no check for an existing handle, so each call creates and
        // adds a new native source and overwrites nativeHandle.
        if (renderEngine != null) {
            nativeHandle = renderEngine.createImageSource(sourceId, coordinates);
            renderEngine.addImageSource(nativeHandle);
        }
        return Validator.isNonZero(nativeHandle);
    }

    @Override
    public void destroy() {
        if (renderEngine != null) {
            renderEngine.removeAndDestroyImageSource(nativeHandle);
        }
    }

    // 更新图片经纬度坐标
    public void setCoordinates(LatLng[] coordinates) {
        if (renderEngine != null) {
            renderEngine.setCoordinateToImageSource(nativeHandle, coordinates);
        }
    }

    // 更新图片内容
    public void setBitmap(Bitmap bitmap) {
        if (renderEngine != null) {
            renderEngine.setImageToImageSource(nativeHandle, bitmap);
        }
    }
}
