package com.meituan.sankuai.navisdk.place.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import com.meituan.sankuai.navisdk.place.NaviActivity;

/**
 * What the navigation activity hands over to the navigation plugin: each lifecycle step of the activity.
 */
public interface INaviActivityCallback {

    void onCreate(NaviActivity activity, Bundle savedInstanceState, int layoutId);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestroy();
}
