/*
 * Boxed Integer constants 1, 2 and 3, implicitly public static final as interface fields.
 */
package com.meituan.service.mobile.group.api.poiInfo.v1.v1;

/**
 * 常量类
 */
public interface Consts {

    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
    public static final Integer THREE = 3;
}
