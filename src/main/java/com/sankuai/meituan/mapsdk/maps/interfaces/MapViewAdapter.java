package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * MapView适配器，提供创建承载地图的View及其代理实现的接口，供MapSDK使用
 */
public interface MapViewAdapter {

    /**
     * 创建MapView
     *
     * @param context 上下文环境
     * @param attrs   属性
     * @param options 渲染实例选项
     * @return 第一个表示创建的MapView类型(ex: TextureView); 第二个是MapView的代理实现
     */
    Pair<? extends View, IMapView> createMapView(Context context, @Nullable AttributeSet attrs, int options);

    /**
     * 创建复用的MapView
     */
    Pair<? extends View, IMapView> createReusedMapView(Context context, @Nullable AttributeSet attrs, int options);
}
