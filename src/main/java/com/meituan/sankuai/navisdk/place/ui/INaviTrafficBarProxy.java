package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import com.meituan.sankuai.navisdk.place.ui.NaviTrafficBarView;

/**
 * The traffic bar shown during navigation.
 */
public interface INaviTrafficBarProxy {

    void initNaviTrafficBarView(NaviTrafficBarView trafficBarView, Context context);
}
