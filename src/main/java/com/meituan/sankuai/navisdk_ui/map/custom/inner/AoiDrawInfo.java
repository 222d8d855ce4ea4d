/*
 * Draws an area on the map as a filled polygon with no stroke, plus a separate closed polyline
 * outline one z-level above it. Both handles are kept so that remove can take the shapes off the
 * map. remove has nothing to remove until show has run. Calling show twice replaces the handles
 * without removing the earlier shapes.
 */
package com.meituan.sankuai.navisdk_ui.map.custom.inner;

import com.meituan.sankuai.navisdk_ui.map.custom.AoiConfigInfo;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public class AoiDrawInfo
{
    public Polygon polygon;
    public Polyline polyline;
    public AoiConfigInfo config;

    public void remove()
    {
        if (polygon != null)
        {
            polygon.remove();
        }
        if (polyline != null)
        {
            polyline.remove();
        }
    }

    public void show(AoiConfigInfo config, MTMap mtMap)
    {
        this.config = config;
        // The fill color is read from the config's strokeWidth field. Below, the outline width
        // comes from strokeColor and the pattern color from fillColor.
        this.polygon = mtMap.addPolygon(new PolygonOptions()
                .addAll(config.points)
                .strokeWidth(0)
                .fillColor(config.strokeWidth)
                .zIndex(UiConstants.MarkerIndex.zIndexFloor));

        // tempPointList is the config's own list, so appending the first point to close the ring
        // changes config.points, and each call to show adds one more point. The polygon was given
        // the list before this step.
        List<LatLng> tempPointList = config.points;
        tempPointList.add(tempPointList.get(0));
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(tempPointList)
                .width(config.strokeColor)
                .zIndex(UiConstants.MarkerIndex.zIndexFloor + 1);
        // A zIndex of 0 in the config selects a dotted outline; any other value selects a solid
        // single-color line.
        if (config.zIndex==0)
        {
            PolylineOptions.DotColorLinePattern dotColorLinePattern = new PolylineOptions.DotColorLinePattern();
            dotColorLinePattern.color(config.fillColor);
            polylineOptions.pattern(dotColorLinePattern);
        } else
        {
            PolylineOptions.SingleColorPattern singleColorPattern = new PolylineOptions.SingleColorPattern();
            singleColorPattern.color(config.fillColor);
            polylineOptions.pattern(singleColorPattern);
        }
        this.polyline = mtMap.addPolyline(polylineOptions);
    }
}
