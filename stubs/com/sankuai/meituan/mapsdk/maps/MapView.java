// Stand-in for the native map renderer SDK: MapView
package com.sankuai.meituan.mapsdk.maps;

public class MapView extends AbstractMapView {
    public MapView(android.content.Context context) { super(context); }
}
