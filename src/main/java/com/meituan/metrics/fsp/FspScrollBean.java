package com.meituan.metrics.fsp;

import android.graphics.Point;

/**
 * A scrollable container's scroll offset at one moment; two beans are equal when the offsets
 * are. scrolled marks a container already seen to move.
 */
public class FspScrollBean {
    public final Point offset;
    public boolean scrolled;

    public FspScrollBean(Point offset) {
        this.offset = offset;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FspScrollBean && offset.equals(((FspScrollBean) o).offset);
    }

    @Override
    public int hashCode() {
        return offset.hashCode();
    }
}
