/*
 * Declares the extended marker contract used by the core. It joins the point-layer, marker and
 * aggregate contracts and adds icon arrays, anchor, priority and type, collision, clickability,
 * flat placement, animation and drag state, collapse and bubble visibility, hit testing and
 * selection. Several accessors carry a 2 suffix next to their inherited counterparts and stand as
 * separate methods.
 */
package com.sankuai.meituan.mapsdk.core.interfaces;

import com.sankuai.meituan.mapsdk.maps.interfaces.IAggregate;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

public interface IMarkerExt extends IPointLayer, IMarker,IAggregate {

    /**
     * 获取当前点位图数组
     * @return BitmapDescriptor数组
     */
    public BitmapDescriptor[] getIcons();

    public void setMarkerAnchor(boolean open);

    public int getPriority2();

    public int getMarkerType();

    /**
     * 解除碰撞设置
     */
    public void setCollisionEnabled2(boolean emptyAvoid);

    /**
     * 是否可点击
     * @return true可点击
     */
    public boolean isClickable2();

    /**
     * 设置是否可点击
     */
    public void setClickable2(boolean clickable);

    /**
     * 设置Marker平贴于Map
     * @param open true:平贴 false:不平贴
     */
    public void setFlat2(boolean open);

    /**
     * 当前Marker是否平贴于Map
     * @return true:平贴 false:不平贴
     */
    public boolean isFlat2();

    /**
     * 获取Marker立体模型层级
     */
    @Override
    public float getZIndex2();

    /**
     * 是否在动画中
     */
    public boolean isAnimating2();

    @Override
    public void setRotateAngle(float v);

    /**
     * 获取marker缩放系数
     * @return 缩放系数
     */
    @Override
    public float getScale();


    /**
     * marker是否为可拖拽状态
     */
    public boolean isDraggable2();

    public boolean isCollapsed();

    public boolean isVisibleInBubble();

    /**
     * Hit test on two float coordinates, unlike the LatLng-based containsPoint of IPolygonLayer.
     */
    public boolean containsPoint(float x, float y);
    
    /**
     * 当前marker是否被选中
     */
    public boolean isSelected();
}
