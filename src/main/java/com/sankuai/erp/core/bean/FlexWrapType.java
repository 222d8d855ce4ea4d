/*
 * Maps wrap-mode strings to constants, defaulting to WRAP.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

public enum FlexWrapType {
    /**
     * 不换行
     */
    NOWRAP("nowrap", "不换行"),
    /**
     * 换行
     */
    WRAP("wrap", "默认换行"),
    /**
     * 子元素换行
     */
    ITEM_WRAP("item-wrap", "子元素换行");


    private String wrap;
    private String desc;

    FlexWrapType(String wrap, String desc) {
        this.wrap = wrap;
        this.desc = desc;
    }

    /**
     * Empty or unrecognized strings give WRAP, not NOWRAP, so wrapping is the default unless
     * "nowrap" or "item-wrap" is passed.
     */
    public static FlexWrapType fromType(String wrap) {
        if (StringUtil.isEmpty(wrap)) {
            return WRAP;
        }
        for (FlexWrapType flexWrapType : FlexWrapType.values()) {
            if (StringUtil.equalsNullSafe(flexWrapType.wrap, wrap)) {
                return flexWrapType;
            }
        }
        return WRAP;
    }

    public String getDesc() {
        return desc;
    }

    public String getWrap() {
        return wrap;
    }
}
