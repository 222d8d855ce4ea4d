/*
 * Wraps one integer safety type code. The field is public, so it can be read or written directly
 * as well as through the accessors. The empty constructor leaves it at 0.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class SingleSafetyInfo {
    public int safetyType;

    /**
     * @param safetyType   安全信息种类
     * */
    public SingleSafetyInfo(int safetyType) {
        this.safetyType = safetyType;
    }

    public SingleSafetyInfo() {

    }

    public int getSafetyType() {
        return safetyType;
    }

    public void setSafetyType(int safetyType) {
        this.safetyType = safetyType;
    }
}
