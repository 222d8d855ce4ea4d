package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.meituan.mapsdk.maps.interfaces.MapTouchListener;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class MapView extends AbstractMapView {

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, int bizId, Platform platform, String mapId) {
        super(context, bizId, platform, mapId);
    }

    /** The map key names the map to the renderer; the dev-mode config only tunes a real renderer. */
    public MapView(Context context, int bizId, Platform platform, String mapKey, String devModeConfig) {
        super(context, bizId, platform, mapKey);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The touch listener that SupportMapFragment hands on. */
    public interface OnMapTouchListener extends MapTouchListener {
    }
}
