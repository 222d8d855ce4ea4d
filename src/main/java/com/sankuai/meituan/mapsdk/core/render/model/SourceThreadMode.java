/*
 * Defines two thread modes for a source, each holding a fixed integer value that getValue returns.
 */
package com.sankuai.meituan.mapsdk.core.render.model;

public enum SourceThreadMode {
    CustomThread(1),
    RenderThread(2);

    public int value;

    SourceThreadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
