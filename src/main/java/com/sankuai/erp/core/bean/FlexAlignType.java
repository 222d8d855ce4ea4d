/*
 * Maps flex alignment strings to constants, with LEFT as the fallback.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

public enum FlexAlignType {
    /**
     * 对齐模式：左对齐
     */
    LEFT("left", "左对齐"),
    /**
     * 对齐模式：右对齐
     */
    RIGHT("right", "右对齐"),
    /**
     * 对齐模式：居中对齐
     */
    CENTER("center", "居中对齐"),
    /**
     * 对齐模式：两端对齐
     */
    SPACE_BETWEEN("space-between", "两端对齐"),
    /**
     * 对齐模式：间隔相等
     */
    SPACE_AROUND("space-around", "间隔相等");


    private String desc;
    private String value;

    FlexAlignType(String value, String desc) {
        this.desc = desc;
        this.value = value;
    }

    /**
     * Empty input, and any string that matches no value field, gives LEFT. The lookup compares
     * against value strings such as "space-between", not against constant names.
     */
    public static FlexAlignType fromType(String value) {
        if (StringUtil.isEmpty(value)) {
            return LEFT;
        }
        for (FlexAlignType flexAlignType : FlexAlignType.values()) {
            if (StringUtil.equalsNullSafe(flexAlignType.value, value)) {
                return flexAlignType;
            }
        }
        return LEFT;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }
}
