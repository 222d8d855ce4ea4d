/*
 * Gives a debug-page view full-width flexbox layout parameters so it takes a whole flex line with
 * its content height.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.view.View;

import androidx.annotation.Keep;

import com.google.android.flexbox.FlexboxLayout;

//调试页
@Keep
public class NaviDebugViewHelper {
    public static void flexLineWrap(View view) {
        view.setLayoutParams(new FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT));
    }
}
