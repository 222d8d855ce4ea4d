/*
 * Holds an optional anchor point as two nullable Integer coordinates, each null until its setter
 * runs. equals treats null as equal only to null. hashCode reads the same two fields, so equal
 * configs hash alike.
 */
package com.meituan.sankuai.navisdk_ui.option;

public class BackupRouteBubbleConfig {
    private Integer anchorX = null;
    private Integer anchorY = null;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass () != o.getClass ()) return false;

        BackupRouteBubbleConfig that = (BackupRouteBubbleConfig) o;

        // Null-safe comparison: two nulls match, while a null and a set value do not.
        if (anchorX != null ? !anchorX.equals (that.anchorX) : that.anchorX != null) return false;
        return anchorY != null ? anchorY.equals (that.anchorY) : that.anchorY == null;
    }

    @Override
    public int hashCode() {
        long temp;
        // Each set anchor is unboxed, widened to double and folded to 32 bits; an unset anchor
        // contributes 0. For anchorX = 1 the bits 0x3FF0000000000000 fold to 0x3FF00000.
        temp = anchorX != null ? Double.doubleToLongBits (anchorX) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        temp = anchorY != null ? Double.doubleToLongBits (anchorY) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public Integer getAnchorY() {
        return anchorY;
    }

    public Integer getAnchorX() {
        return anchorX;
    }

    public void setAnchorY(Integer anchorY) {
        this.anchorY = anchorY;
    }

    public void setAnchorX(Integer anchorX) {
        this.anchorX = anchorX;
    }
}
