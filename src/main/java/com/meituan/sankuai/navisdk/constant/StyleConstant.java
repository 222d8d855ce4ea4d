/*
 * Holds two style URL strings; both are non-final statics, so any code can reassign them.
 */
package com.meituan.sankuai.navisdk.constant;

public class StyleConstant {
    public static String PEISONG_LIGHT_STYLE_URL = "sankuai://tile/style?id=peisong_light2.json";
    public static String MERGE_BAIMO_STYLE_URL = "sankuai://tile/style?id=merge_baimo.json";
}
