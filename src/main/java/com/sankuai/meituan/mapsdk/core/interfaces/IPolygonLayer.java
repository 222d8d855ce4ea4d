/*
 * Declares the area-layer contract on top of IAnnotation: an outer ring of points, hole rings,
 * stroke and fill colors, stroke width, a fill bitmap or color array for textured fills, and a
 * point-in-area test. IHeatMap extends it, so these members also apply to heat maps.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public interface IPolygonLayer extends IAnnotation {

    public List<List<LatLng>> getHoles();

    public void setHoles(List<List<LatLng>> holes);

    public int getStrokeColor();

    public void setStrokeColor(int color);

    public int getFillColor();

    public void setFillColor(int color);

    public float getStrokeWidth();

    public void setStrokeWidth(float width);

    public List<LatLng> getPoints();

    public void setPoints(List<LatLng> list);

    /**
     * setHolePoints takes a single ring, while setHoleGroups and setHoles take a list of rings.
     */
    public void setHolePoints(List<LatLng> list);

    public void setHoleGroups(List<List<LatLng>> holeGroups);

    /**
     * The argument is annotated non-null, so callers must not pass null.
     */
    public boolean containsPoint(@NonNull LatLng latLng);

    public boolean isFilled();

    /**
     * 获取用来填充Polygon或者Heatmap的填充纹理
     */
    public BitmapDescriptor getFillBitmap();
    public void setFillBitmap(BitmapDescriptor fillBitmap);

    public void setTextured(boolean textured);

    public void setColors(int[] colors);
}
