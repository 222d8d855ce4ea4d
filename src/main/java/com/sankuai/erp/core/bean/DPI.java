/*
 * Lists the two supported print resolutions, each with its dots per inch and the whole number of
 * dots per millimetre used with it.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

@KeepThis
public enum DPI {

    _203(203, 8),
    _180(180, 7);

    public final int dpi;

    /**
     * 每毫米点数
     */
    public final int dpmm; // Dot Per MiliMeter

    private DPI(int dpi, int dpmm) {
        this.dpi = dpi;
        this.dpmm = dpmm;
    }

    /**
     * Non-positive values give null; exactly 180 gives _180, and any other positive value, such as
     * 300, falls back to _203.
     */
    public static DPI fromDpi(int dpi_value) {
        if (dpi_value <= 0) {
            return null;
        }
        return (dpi_value == _180.dpi) ? _180: _203;
    }

    @Override
    public String toString() {
        return dpi + "dpi";
    }
}
