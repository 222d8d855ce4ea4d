// Stand-in for the native map renderer SDK: AbstractMapView
package com.sankuai.meituan.mapsdk.maps;

public abstract class AbstractMapView extends android.widget.FrameLayout {
    public AbstractMapView(android.content.Context context) { super(context); }
}
