package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;

/**
 * 标记物，用于在地图特定经纬度上绘制一个点标记
 */
public interface IMarker extends IMapElement, IPictorial {

    /**
     * 释放该标注所占用的图片资源。
     */
    @Deprecated
    void destroy();

    /**
     * 清除该标注当前正在展示的信息窗口。
     */
    void clearInfoWindow();

    /**
     * 设置是否可拖动
     *
     * @param draggable 是否可拖动
     */
    void setDraggable(boolean draggable);

    /**
     * 判断设置是否可拖动
     *
     * @return 是否可拖动
     */
    boolean isDraggable();

    /**
     * 设置标注点透明度。
     *
     * @param alpha 透明度
     */
    void setAlpha(float alpha);

    /**
     * 获取透明度值。
     *
     * @return alpha透明度
     */
    float getAlpha();

    /**
     * 设置锚点的像素偏移距离
     *
     * @param pixelOffsetX 水平偏移距离
     * @param pixelOffsetY 垂直偏移距离
     * @param isGestureToScreenCenterEnabled 手势平移到屏幕中心时是否以偏移后的位置为准
     *                                       true 开启，false 关闭
     */
    void setPixelOffset(int pixelOffsetX, int pixelOffsetY, boolean isGestureToScreenCenterEnabled);

    /**
     * 获取锚点的水平像素偏移距离
     *
     * @return 水平偏移距离
     */
    int getPixelOffsetX();

    /**
     * 获取锚点的垂直像素偏移距离
     *
     * @return 垂直偏移距离
     */
    int getPixelOffsetY();

    /**
     * 设置标注的锚点，即经纬度指定的地方对应在图标的位置。
     *
     * @param anchorU 水平方向偏移量
     * @param anchorV 垂直方向偏移量
     */
    void setAnchor(float anchorU, float anchorV);

    /**
     * 获取标注锚点的水平方向偏移量
     *
     * @return 水平方向偏移量
     */
    float getAnchorU();

    /**
     * 获取标注锚点的垂直方向偏移量
     *
     * @return 垂直方向偏移量
     */
    float getAnchorV();

    /**
     * 设置标注图片的旋转角度。
     *
     * @param rotateAngle 标注图片的旋转角度。
     */
    void setRotateAngle(float rotateAngle);

    /**
     * 设置是否显示信息窗口。
     *
     * @param enabled true 显示， false 不显示
     */
    void setInfoWindowEnabled(boolean enabled);

    /**
     * 设置标注的缩放倍数。
     *
     * @param scale 缩放的倍数
     */
    void setScale(float scale);

    /**
     * 设置标注可以覆盖其他标注点
     *
     * @param enabled true 可以覆盖其他marker，false 其他marker可以覆盖此marker
     */
    @Deprecated
    void setOverlapEnabled(boolean enabled);

    /**
     * 设置标注的标题。
     *
     * @param title 标题
     */
    void setTitle(@NonNull String title);

    /**
     * 设置标注的副标题。
     *
     * @param subtitle 副标题
     */
    void setSubtitle(@NonNull String subtitle);

    /**
     * 获取标注的标题。
     *
     * @return 标题
     */
    String getTitle();

    /**
     * 获取标注关联的字符串。
     *
     * @return 标注关联的字符串
     */
    String getSnippet();

    /**
     * 获取是否可以覆盖其他标注点
     *
     * @return true 可以覆盖其他mark，false 其他mark可以覆盖此mark。
     */
    boolean isOverlapEnabled();

    /**
     * 属于定制化属性，建议不使用了
     *
     * @return marker名字的枚举
     */
    MarkerOptions.MarkerName getMarkerName();

    /**
     * 属于定制化属性，建议不使用了
     *
     * @param markerName 设置marker名字的枚举
     */
    void setMarkerName(MarkerOptions.MarkerName markerName);

    /**
     * 获取该标注的标识ID。
     *
     * @return 标注的标识ID
     */
    int getMarkerId();

    /**
     * 设置指定标记物是否允许接收点触摸事件
     *
     * @param clickable 是否响应点击
     */
    void setClickable(boolean clickable);

    /**
     * 指定标记物是否允许接收点触摸事件
     *
     * @return 点触摸事件 true 允许接收，false 不允许接收
     */
    boolean isClickable();

    /**
     * 设置marker的图标类型
     *
     * @param iconType 图标类型
     */
    @Deprecated
    void setIconType(int iconType);

    /**
     * 设置marker是否平贴地图
     *
     * @param flat 覆盖物是否平贴地图
     */
    void setFlat(boolean flat);

    /**
     * 获取marker是否平贴地图
     *
     * @return 覆盖物是否平贴地图
     */
    boolean isFlat();

    /**
     * 设置图标在锚点基础上的偏移量。
     *
     * @param offsetX             水平方向偏移量
     * @param offsetY             垂直方向偏移量
     */
    void setIconOffset(int offsetX, int offsetY);

    /**
     * 设置启动标注的掉落动画
     *
     * @param animated boolean类型，true标注显示掉落动画，false标注不显示掉落动画
     */
    void setAnimated(boolean animated);

    /**
     * 设置标注的显示级别
     *
     * @param z 显示级别
     */
    @Deprecated
    void setZoomLevel(int z);

    /**
     * 属于定制化属性，建议不使用了
     *
     * @return 标注的显示级别
     */
    int getZoomLevel();

    /**
     * 设定marker的位置
     *
     * @param latLng Marker在地图上的位置
     */
    void setPosition(@NonNull LatLng latLng);

    /**
     * 获取Marker的位置
     *
     * @return 点在地球上的位置
     */
    LatLng getPosition();

    /**
     * 刷新Marker
     */
    void refresh();

    /**
     * 获取Marker是否可见
     *
     * @return 是否可见
     */
    @Override
    boolean isVisible();

    /**
     * 设置Marker是否可见
     *
     * @param visible true为可见，false为不可见
     */
    @Override
    void setVisible(boolean visible);

    /**
     * 设置图标在屏幕上的宽度和高度，单位是像素
     *
     * @param widthPix 宽度
     * @param heightPix 高度
     */
    void setIconSize(int widthPix, int heightPix);

    /**
     * 显示该标注的信息窗口。
     */
    void showInfoWindow();

    /**
     * 隐藏该标注的信息窗口。
     */
    void hideInfoWindow();

    /**
     * 设置标注是否参与碰撞
     *
     * @param enabled true 开启，false 关闭
     */
    void setCollisionEnabled(boolean enabled);

    /**
     * 如果一个标注关联的信息窗口正在显示，就返回true。
     *
     * @return 信息窗口是否正在显示
     */
    boolean isInfoWindowShown();

    /**
     * 指定Marker是否点透
     *
     * @param touchable 假如想点透，传true，否则传false
     */
    void setTouchable(boolean touchable);

    /**
     * 设置该标注显示信息窗口时的偏移量。
     *
     * @param offsetX 水平方向偏移量
     * @param offsetY 垂直方向偏移量
     */
    void setInfoWindowOffset(int offsetX, int offsetY);

    /**
     * 获取设置的旋转角度。
     *
     * @return 设置的旋转角度
     */
    float getRotateAngle();

    /**
     * 获取标注的显示级别。
     *
     * @return 标注的显示级别
     */
    int getDisplayLevel();

    /**
     * 属于定制化属性，建议不使用了
     *
     * @return 标注尺寸
     */
    float getScale();

    /**
     * 设置Marker的缩放比例
     *
     * @param size 缩放比
     */
    void setSize(float size);

    /**
     * 属于定制化属性，建议不使用了
     *
     * @param zIndex 设置标注的Z axis
     */
    @Override
    void setZIndex(float zIndex);

    /**
     * 属于定制化属性，建议不使用了
     *
     * @return 标注的Z axis
     */
    @Override
    float getZIndex();

    /**
     * 设置标注关联的字符串
     *
     * @param snippet 标注关联的字符串
     */
    @Deprecated
    void setSnippet(String snippet);

    /**
     * 获取关联的自定义数据
     *
     * @return 自定义数据
     */
    Object getData();

    /**
     * 通过object关联一份自定义数据到Marker
     *
     * @param data 自定义数据
     */
    void setData(Object data);

    /**
     * 获取Marker的附加数据
     *
     * @return 附加数据
     */
    Object getExtraData();

    /**
     * 设置Marker的附加数据
     *
     * @param extra 附加数据
     */
    void setExtraData(Object extra);

    /**
     * 获取该标注关联的对象
     *
     * @return 标注关联的对象
     */
    Object getTag();

    /**
     * 用传入的marker配置属性更新当前MarkerOption的属性
     *
     * @param options MarkerOptions
     */
    void updateOptions(MarkerOptions options);

    /**
     * 将Marker的实例转换为MarkerOption
     *
     * @param context 上下文
     */
    MarkerOptions toMarkerOptions(Context context);

    /**
     * 更新Marker的icon
     */
    void updateIcon();

    /**
     * 判断当前marker是否正在动画
     *
     * @return true为正在动画，false为没有动画
     */
    boolean isAnimating();

    /**
     * 设置Marker的动画
     *
     * @param animation 动画
     */
    void setAnimation(Animation animation);

    /** 仅供内部使用，请勿单独进行调用 */
    interface IRotateIconInterceptor {
        /**
         * @param angle 图片旋转的角度
         * @return 传入angle对应的icon
         */
        BitmapDescriptor getRotatedIcon(float angle);
    }

    /**
     * 设置Marker旋转图片的拦截器
     *
     * @param interceptor 拦截器
     */
    void setRotateIconInterceptor(IRotateIconInterceptor interceptor);

    /**
     * 仅在maxZoom时显示
     *
     * @param visible true 展示，false 不展示
     */
    void setVisibleWhenZoomed(boolean visible);
}
