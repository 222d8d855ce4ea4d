/*
 * Integer codes 1 to 3 naming route-calculation API versions.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

public class CalcApiType {
    public static final int CALC_API_V1 = 1;
    public static final int CALC_API_V2 = 2;
    public static final int CALC_API_V3 = 3;
}
