/*
 * Contract for reading cached locations for a named caller: init starts a background load from
 * local storage, and the read methods may return stale or null results.
 */
package com.meituan.android.privacy.locate.proxy;

import android.content.Context;

import com.meituan.android.common.locate.MtLocation;

public interface IMtLocationCache {
    /**
     * 初始化，异步从本地加载缓存到内存
     */
    void init(Context context);

    /**
     * 读取定位缓存数据，数据可能为过期数据，使用此API需要自行判断返回的MtLocation是否有效
     * @return null 无缓存数据或权限检查未通过
     */
    MtLocation getLocation(String caller);

    /**
     * 获取缓存数据，如果第一次读取返回数据为空会从本地加载一次缓存数据后再读取
     * @return null 无数据
     */
    MtLocation getLocationOrLoad(String caller, Context context);
}
