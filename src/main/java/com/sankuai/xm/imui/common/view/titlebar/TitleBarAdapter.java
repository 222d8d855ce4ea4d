package com.sankuai.xm.imui.common.view.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The title bar of a chat page.
 */
public interface TitleBarAdapter {
    /**
     * Builds the bar into parent and returns it.
     */
    View createView(Context context, ViewGroup parent);
}
