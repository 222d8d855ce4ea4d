/*
 * Maps a configuration code string to one of two ways of handling print elements that go past the
 * printable area, with zoom as the default.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

/**
 * 超出显示范围的处理方式
 */
public enum BeyondPrintType {
    CUT("cut", "截断超出显示范围的打印元素(打印元素包括文字、图片、条形码、二维码、图片)"),

    ZOOM("zoom", "超出显示范围的打印元素缩放一倍"),
    ;

    private String type;

    /**
     * 描述
     */
    private String desc;

    private BeyondPrintType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    /**
     * Null, empty and unrecognised codes all fall back to ZOOM; only a code equal to a constant's
     * type field, "cut" or "zoom", selects that constant.
     */
    public static BeyondPrintType formType(String type) {
        if (StringUtil.isEmpty(type)) {
            return BeyondPrintType.ZOOM;
        }
        for (BeyondPrintType beyondPrintType : values()) {
            if (StringUtil.equalsNullSafe(beyondPrintType.type, type)) {
                return beyondPrintType;
            }
        }
        return BeyondPrintType.ZOOM;
    }
}
