/*
 * Layer ordering modes with integer codes. SymbolUnder and SymbolAbove reuse codes 0 and 1, which
 * Auto and Order2D also use, so a code does not identify a single constant.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

public enum LayerOrderType {

    @Deprecated
    Auto(0),

    @Deprecated
    Order2D(1),

    @Deprecated
    Order3D(100),

    @Deprecated
    OrderSymbol(200),

    SymbolUnder(0),

    SymbolAbove(1);

    public int value;

    LayerOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
