/*
 * Carries whether a navigation path is drawn solid or dashed as one public int; the constructor
 * stores any value unchecked.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class NaviPathShowConfig {
    //路径绘制类型：实线
    public static final int DRAW_TYPE_LINE = 0;
    //路径绘制类型：虚线
    public static final int DRAW_TYPE_DOT_LINE = 1;
    //路径绘制类型，实线/虚线
    public int drawType;

    public NaviPathShowConfig(int drawType) {
        this.drawType = drawType;
    }
}
