/*
 * Keeps the extra request parameters of the TBT navigation module and sends the whole set to it
 * whenever one changes. putParam stores or removes a key only when it counts as extra, then
 * rebuilds the map through getExtraRequestInfo and passes it to the INaviTbt found through the
 * call manager. Keys that are not extra are ignored and trigger no update.
 */
package com.meituan.sankuai.navisdk.params;

import android.util.Pair;

import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * DES: 参数管理器，用于TBT模块相关参数的管理
 */
public class NaviParamsManager {
    /**
     * Maps each key to its attribute type and value; the type is kept so the entries can be
     * filtered again when the map is rebuilt.
     */
    private final Map<String, Pair<String, Object>> extraParams = new HashMap<>();
    private CallManager callManager;

    public NaviParamsManager(CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * 甄别额外参数
     * @param key key
     * @param type 类型
     * @return true 额外参数；false 非额外参数
     */
    private boolean isExtraParam(String key, String type) {
        // Key "appinfo" qualifies with any type; any other key qualifies only with type "request".
        return "appinfo".equals(key) || "request".equals(type);
    }
    /**
     * ======================================================================================
     * 自定义参数 设置、获取相关API
     * ======================================================================================
     */

    /**
     * 进行参数设置，额外参数会按照key进行缓存并同步给TBT，但是如果val为null，则会将相同key进行删除
     *
     * @param key  属性
     * @param val  属性值, 传入null表示删除该参数
     * @param sdkAttributes 扩展配置 type字段进行SDK属性进行进一步区分<p></p>
     */
    public void putParam(String key, Object val, String sdkAttributes) {
        if (val == null) {
            if (isExtraParam(key, sdkAttributes)) {
                extraParams.remove(key);
                // After a removal the full remaining set is sent, not only the change.
                callManager.get(INaviTbt.class).setExtraRequestInfo(getExtraRequestInfo());
            }
        } else {
            if (isExtraParam(key, sdkAttributes)) {
                // A later put under the same key replaces the earlier type and value.
                extraParams.put(key, new Pair<>(sdkAttributes, val));
                callManager.get(INaviTbt.class).setExtraRequestInfo(getExtraRequestInfo());
            }
        }
    }

    public Map<String, String> getExtraRequestInfo() {
        Map<String, String> extras = new HashMap<>();
        for (Map.Entry<String, Pair<String, Object>> entry : extraParams.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            Pair<String, Object> pair = entry.getValue();
            if (pair != null && isExtraParam(key, pair.first)) {
                // Each kept key maps to what TypeUtil.castOrNull returns for the stored value as a
                // String.
                extras.put(key, TypeUtil.castOrNull(pair.second, String.class));
            }
        }
        return extras;
    }
}
