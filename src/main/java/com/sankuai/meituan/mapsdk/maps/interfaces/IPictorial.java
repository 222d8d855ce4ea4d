package com.sankuai.meituan.mapsdk.maps.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;

/**
 * 带图标的覆盖物
 */
public interface IPictorial {

    /**
     * 获取图标
     *
     * @return 自定义的Icon
     */
    @Nullable
    BitmapDescriptor getIcon();

    /**
     * 设置自定义ICON
     *
     * @param bitmapDescriptor 自定义的Icon
     */
    void setIcon(@NonNull BitmapDescriptor bitmapDescriptor);

}
