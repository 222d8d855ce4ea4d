package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * 地图手势开关控制接口
 */
public interface IUiSettings {

    /**
     * 是否支持缩放手势
     */
    boolean isZoomGesturesEnabled();

    /**
     * 设置是否支持缩放手势
     *
     * @param enabled true为支持，false为不支持
     */
    void setZoomGesturesEnabled(boolean enabled);

    /**
     * 获取是否支持双击手势
     */
    boolean isDoubleTapEnabled();

    /**
     * 设置是否支持双击手势
     *
     * @param enabled true为支持，false为不支持
     */
    void setDoubleTapEnabled(boolean enabled);

    /**
     * 获取地图是否支持滚动手势
     */
    boolean isScrollGesturesEnabled();

    /**
     * 设置地图是否支持滚动手势
     *
     * @param enabled true为支持，false为不支持
     */
    void setScrollGesturesEnabled(boolean enabled);

    /**
     * 获取俯仰手势是否开启
     *
     * @return 是否开启了俯仰手势
     */
    boolean isTiltGesturesEnabled();

    /**
     * 设置是否开启3D俯仰手势
     *
     * @param enabled true开启，false关闭
     */
    void setTiltGesturesEnabled(boolean enabled);

    /**
     * 获取地图是否支持旋转
     */
    boolean isRotateGesturesEnabled();

    /**
     * 设置支持旋转手势
     *
     * @param enabled true为支持，false为不支持
     */
    void setRotateGesturesEnabled(boolean enabled);

    /**
     * 获取是否支持快速滑动手势
     */
    boolean isFlingEnabled();

    /**
     * 地图指南针是否可用
     *
     * @return true为可用，false为不可用
     */
    boolean isCompassEnabled();

    /**
     * 设置是否支持所有手势
     *
     * @param enabled true为支持，false为不支持
     */
    void setAllGesturesEnabled(boolean enabled);

    /**
     * 是否支持所有手势
     *
     * @return true为支持，false为不支持
     */
    boolean isAllGesturesEnabled();

    /**
     * 获取倾斜状态手势是否支持
     *
     * @return true为支持，false为不支持
     */
    @Deprecated
    boolean isOverlookGesturesEnabled();

    /**
     * 设置倾斜状态手势是否支持
     *
     * @param enabled true为支持，false为不支持
     */
    @Deprecated
    void setOverlookGesturesEnabled(boolean enabled);


    /**
     * 获取logo位置
     *
     * @return int 为logo位置常量
     */
    @Deprecated
    int getLogoPosition();

    /**
     * 设置logo的位置，参考 @Gravity
     *
     * @param gravity 重力值
     */
    void setLogoPosition(int gravity);

    /**
     * 设置地图标志的边距
     *
     * @param left   距左边距离
     * @param top    距顶边距离
     * @param right  距右边距离
     * @param bottom 距低边距离
     */
    void setLogoMargins(int left, int top, int right, int bottom);

    /**
     * Logo 是否可用
     *
     * @return true为可用，false为不可用
     */
    @Deprecated
    boolean isLogoEnabled();

    /**
     * 设置logo
     *
     * @param visible 是否可用
     */
    @Deprecated
    void setLogoEnabled(boolean visible);

    /**
     * 设置logo是否可视
     * @param visible true为可视，false为不可视
     */
    void setLogoVisible(boolean visible);

    /**
     * 设置指南针是否可用
     *
     * @param enabled true为可用，false为不可用
     */
    void setCompassEnabled(boolean enabled);

    /**
     * 比例尺是否可用
     *
     * @return true为可用
     */
    boolean isScaleControlsEnabled();

    /**
     * 设置是否展示比例尺
     *
     * @param enabled true展示，false不展示
     */
    void setScaleControlsEnabled(boolean enabled);

    /**
     * 控制 ZoomControls 是否启用
     *
     * @param enabled true为可用，false为不可用
     */
    void setZoomControlsEnabled(boolean enabled);

    /**
     * 控制 ZoomControls 是否可用
     *
     * @return true为可用，false为不可用
     */
    boolean isZoomControlsEnabled();

    /**
     * 设置缩放控件位置
     *
     * @param position 控件位置的常量
     */
    @Deprecated
    void setZoomControlsPosition(int position);

    /**
     * 获取缩放控件位置
     *
     * @return 具体为Gravity的常量值
     */
    int getZoomGravity();

    /**
     * 设置缩放控件位置
     *
     * @param gravity Gravity的常量值
     */
    void setZoomGravity(int gravity);

    /**
     * 设置缩放控件的边距
     *
     * @param left   到缩放控件的左边缘的距离，单位为像素
     * @param top    到缩放控件的顶部缘的距离，单位为像素
     * @param right  到缩放控件的右边缘的距离，单位为像素
     * @param bottom 到缩放控件的底部缘的距离，单位为像素
     */
    @Deprecated
    void setZoomMargins(int left, int top, int right, int bottom);

    /**
     * 设置在地图的指定位置展示缩放控件
     * @param left    到缩放控件的左边缘的距离，单位为像素
     * @param top     到缩放控件的顶部缘的距离，单位为像素
     * @param right   到缩放控件的右边缘的距离，单位为像素
     * @param bottom  到缩放控件的底部缘的距离，单位为像素
     * @param gravity 缩放控件显示位置,Gravity的常量值
     */
    void setZoomControlMargins(int left, int top, int right, int bottom, int gravity);

    /**
     * 地图放大
     */
    void zoomIn();

    /**
     * 地图缩小
     */
    void zoomOut();

    /**
     * @param gravity 指南针的位置
     */
    void setCompassGravity(int gravity);

    /**
     * 设置指南针位置边距
     *
     * @param left  与左边的距离, 单位px
     * @param top   与顶端的距离，单位px
     * @param right 与右的距离，单位px
     * @param bottom 与底部的距离，单位px
     */
    void setCompassMargins(int left, int top, int right, int bottom);


    /**
     * 设置比例尺的对齐方式
     *
     * @param gravity 设置比例尺的对齐方式
     */
    void setScaleControlGravity(int gravity);

    /**
     * 设置比例尺的边距
     *
     * @param left  与左边的距离, 单位px
     * @param top   与顶端的距离，单位px
     * @param right 与右的距离，单位px
     * @param bottom 与底部的距离，单位px
     * @param gravity 比例尺的对齐方式
     */
    @Deprecated
    void setScaleMargins(int left, int top, int right, int bottom, int gravity);

    /**
     * 设置地图允许的最小缩放级别
     *
     * @param minZoom 地图最小缩放级别
     */
    @Deprecated
    void setMinZoomLevel(int minZoom);
}
