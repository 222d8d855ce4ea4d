/*
 * Request body for setStatusBarStyle, holding one style string that the checker annotation
 * requires and limits to black or white; toString renders it as
 * StatusBarStyleParam{style='black'}.
 */
package com.meituan.msi.api.systemui.statusbar;

import androidx.annotation.NonNull;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class StatusBarStyleParam {
    public static final String STYLE_BLACK = "black";
    public static final String STYLE_WHITE= "white";
    @MsiParamChecker(required = true, in = {STYLE_BLACK, STYLE_WHITE})
    public String style;

    @NonNull
    @Override
    public String toString() {
        return "StatusBarStyleParam{" +
                "style='" + style + '\'' +
                '}';
    }
}
