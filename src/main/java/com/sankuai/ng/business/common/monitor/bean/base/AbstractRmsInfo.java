/*
 * Contract for a reportable item: a gate that decides whether to report it, and a map form of its
 * data.
 */
package com.sankuai.ng.business.common.monitor.bean.base;

import java.util.Map;

public abstract class AbstractRmsInfo {

    /**
     * 返回true表示上报
     * 返回false表示不上报
     */
    abstract public boolean checkAvailable();

    /**
     * 返回Map结构体
     */
    abstract public Map<String, Object> toMap();
}
