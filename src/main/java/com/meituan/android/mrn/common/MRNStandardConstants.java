/*
 * Defines the key names used for standard MRN page parameters: one argument key plus the business,
 * entry and component keys.
 */
package com.meituan.android.mrn.common;

/**
 * 对mrn容器的标准化调整
 */

public class MRNStandardConstants {
    /**
     * 标准mrn产品公共参数
     * mrnBiz: 其key为mrn_biz:
     * mrnEntry: 其key为mrn_entry:
     * mrnComponent: 其key为mrn_component
     */
    public static final String ARG = "mrn_arg";
    /**
     * These values match the literal substrings that MRNPageViewProvider checks for in page URLs.
     */
    public static final String BIZ = "mrn_biz";
    public static final String ENTRY = "mrn_entry";
    public static final String COMPONENT = "mrn_component";
}
