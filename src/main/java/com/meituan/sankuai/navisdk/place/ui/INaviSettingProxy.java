package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.view.MotionEvent;
import com.meituan.sankuai.navisdk.place.ui.MTNaviSettingView;

/**
 * The navigation settings panel.
 */
public interface INaviSettingProxy {

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void confirmNaviSettingExit();

    void initNaviSettingView(MTNaviSettingView view, Context context);

    String toString();
}
