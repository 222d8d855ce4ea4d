/*
 * A map view that reports render type 1 to its AbstractMapView base and otherwise only forwards.
 * Each constructor passes its arguments unchanged to the matching base constructor, and the
 * deprecated touch-listener setter hands its listener to the base class.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class TextureMapView extends AbstractMapView {

    @Override
    protected int getMapRenderType() {
        // The one override that sets this class apart from its base; the value is fixed and does
        // not depend on any constructor argument.
        return 1;
    }

    @Deprecated
    public TextureMapView(@NonNull Context context) {
        super(context);
    }

    public TextureMapView(@NonNull Context context, int bizId) {
        super(context, bizId);
    }

    public TextureMapView(@NonNull Context context, int bizId, Platform platform) {
        super(context, bizId, platform);
    }

    public TextureMapView(@NonNull Context context, int bizId, Platform platform, String mapId) {
        super(context, bizId, platform, mapId);
    }

    public TextureMapView(@NonNull Context context, int bizId, Platform platform, String mapId, String designId) {
        super(context, bizId, platform, mapId, designId);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Deprecated
    public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
        super.setOnMapTouchListener(onMapTouchListener);
    }

    /**
     * @deprecated Use {@link MapTouchListener} instead
     */
    @Deprecated
    public interface OnMapTouchListener extends MapTouchListener {

    }

}
