/*
 * Enumerates the three printer kinds, each with a numeric code, a Chinese type label, an English
 * type key and a default DPI. The three static lookups resolve a type from the English key, from
 * the Chinese label, or from a DriverHardWareType. Each falls back to ESC_THERMAL when its input
 * is null, empty or unmatched.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;

/**
 * 打印机类型：热敏小票、热敏标签、针式小票
 */

public enum PrintType {
    ESC_THERMAL(0, "热敏小票", "THERMAL", DPI._203),
    TSPL_THERMAL(1, "热敏标签", "LABEL", DPI._203),
    ESC_BUMP(2, "针式小票", "BUMP", DPI._180);

    private final DPI defaultDpi;
    private final String enType;
    private final int code;
    private final String type;

    PrintType(int code, String type, String enType, DPI dpi) {
        this.code = code;
        this.type = type;
        this.enType = enType;
        defaultDpi = dpi;
    }

    /**
     * Matches the English key exactly. For example, "LABEL" gives TSPL_THERMAL, while "label" or
     * an unknown key gives ESC_THERMAL.
     */
    public static PrintType ofEnType(String enType) {
        if (StringUtil.isEmpty(enType)) {
            return ESC_THERMAL;
        }
        for (PrintType printType : PrintType.values()) {
            if (CommonUtils.isEqualNullSafe(printType.enType, enType)) {
                return printType;
            }
        }
        return ESC_THERMAL;
    }

    /**
     * Only the TSPL hardware type maps to the label printer. Every other hardware type maps to
     * ESC_THERMAL, so ESC_BUMP is never returned here.
     */
    public static PrintType ofHardwareType(DriverHardWareType hardWareType) {
        if (hardWareType == null) {
            return ESC_THERMAL;
        }
        switch (hardWareType) {
        case TSPL:
            return TSPL_THERMAL;
        default:
            return ESC_THERMAL;
        }

    }

    /**
     * Same lookup as ofEnType, but it compares against the Chinese type label instead of the
     * English key.
     */
    public static PrintType ofType(String type) {
        if (StringUtil.isEmpty(type)) {
            return ESC_THERMAL;
        }
        for (PrintType printType : PrintType.values()) {
            if (CommonUtils.isEqualNullSafe(printType.type, type)) {
                return printType;
            }
        }
        return ESC_THERMAL;
    }

    public int getCode() {
        return code;
    }

    public DPI getDefaultDpi() {
        return defaultDpi;
    }

    public String getType() {
        return type;
    }

    /**
     * Leaves out enType, so two constants can only be told apart here by code or type.
     */
    @Override
    public String toString() {
        return "PrintType{" +
                "code=" + code +
                ", type='" + type + '\'' +
                ", defaultDpi=" + defaultDpi +
                '}';
    }

}
