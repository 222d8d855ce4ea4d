/*
 * Setters for an aggregate element: icon centre text options, an anchor, description text and its
 * style, a second icon and a cluster text style.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.AggregateIconCenterTextOptions;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.TextStyle;

public interface IAggregate {

    void setIconCenterText(AggregateIconCenterTextOptions options);

    void setAnchor(int ax, int ay, float bx, float by);

    void setText(String description);

    void setTextStyle(TextStyle textStyle);

    void setIcon2(BitmapDescriptor icon);

    void setClusterTextStyle(TextStyle clusterTextStyle);


}
