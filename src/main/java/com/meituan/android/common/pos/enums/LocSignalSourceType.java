package com.meituan.android.common.pos.enums;

// 定位信号源类型 sig_source_type
public enum LocSignalSourceType {
    /**
     * This is the default when the signal source of a fix cannot be determined.
     */
    LOC_SIGNAL_SOURCE_TYPE_UNKNOWN,     //!< unknown
    LOC_SIGNAL_SOURCE_TYPE_GPS,         //!< GPS
    LOC_SIGNAL_SOURCE_TYPE_NETWORK,     //!< Network location
}
