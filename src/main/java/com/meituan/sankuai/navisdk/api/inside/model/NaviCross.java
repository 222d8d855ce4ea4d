/*
 * Holds a junction guidance bitmap together with its time stamp and entrance/exit info. Width and
 * height come from the bitmap when one is set, and from the fallback fields when it is not.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import android.graphics.Bitmap;

import com.meituan.sankuai.map.navi.naviengine.model.EntranceAndExitInfo;

/**
 * 导航过程中引导图标的图片
 */
public class NaviCross {

    /**
     * 路口引导的图标。
     */
    public Bitmap icon;

    private long time;
    private EntranceAndExitInfo entranceExitInfo;
    private int fallbackWidth;
    private int fallbackHeight;
    private int flags;

    /**
     * With icon null this returns fallbackHeight, which is 0 unless something assigns it; getWidth
     * follows the same rule with fallbackWidth.
     */
    public int getHeight() {
        return icon != null ? icon.getHeight() : fallbackHeight;
    }

    public int getWidth() {
        return icon != null ? icon.getWidth() : fallbackWidth;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /**
     * 返回引导图标的时间戳
     */
    public long getTime() {
        return time;
    }

    public EntranceAndExitInfo getEntranceExitInfo() {
        return entranceExitInfo;
    }


    /**
     * Returns 1 regardless of the object's fields.
     */
    public int getCrossType() {
        return 1;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEntranceExitInfo(EntranceAndExitInfo entranceExitInfo) {
        this.entranceExitInfo = entranceExitInfo;
    }
}
