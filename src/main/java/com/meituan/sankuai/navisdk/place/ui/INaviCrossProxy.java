/*
 * NaviCrossImageView gets this from ProxyManager and calls initNaviCrossImageView once from its
 * constructor, passing itself.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import com.meituan.sankuai.navisdk.place.ui.NaviCrossImageView;

/**
 * Shows the enlarged crossing image.
 */
public interface INaviCrossProxy {

    void initNaviCrossImageView(NaviCrossImageView naviCrossImageView, Context context);
}
