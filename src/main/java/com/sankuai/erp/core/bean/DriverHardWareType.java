package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * The command language a printer model speaks.
 */
@KeepThis
public enum DriverHardWareType {
    /** ESC/POS receipt commands. */
    ESC,
    /** TSPL label commands. */
    TSPL,
    /** Not known. */
    UN_KNOW
}
