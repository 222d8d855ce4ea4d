/*
 * A map view that adds no state or drawing of its own. Each constructor passes its arguments
 * unchanged to the matching AbstractMapView constructor, covering creation from code with an
 * optional map type, platform, mtcoord and token, and inflation from XML attributes. Its only
 * override is getMapRenderType, which returns the constant 2.
 */
package com.sankuai.meituan.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.model.Platform;

public class MapRenderLayer extends AbstractMapView{
    public MapRenderLayer(@NonNull Context context) {
        super(context);
    }

    public MapRenderLayer(@NonNull Context context, int mapType) {
        super(context, mapType);
    }

    public MapRenderLayer(@NonNull Context context, int mapType, Platform platform) {
        super(context, mapType, platform);
    }

    public MapRenderLayer(@NonNull Context context, int mapType, Platform platform, String mtcoord) {
        super(context, mapType, platform, mtcoord);
    }

    public MapRenderLayer(@NonNull Context context, int mapType, Platform platform, String mtcoord, String token) {
        super(context, mapType, platform, mtcoord, token);
    }

    public MapRenderLayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MapRenderLayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getMapRenderType() {
        return 2;
    }
}
