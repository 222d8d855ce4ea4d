// Stand-in for the GA statistics SDK's page interface: a page's user info, its tracked views, the keys reported under its request, and its visible bounds.
package com.dianping.judas.interfaces;

import android.view.View;

import com.dianping.widget.view.GAUserInfo;

import java.util.List;
import java.util.Map;

public interface GAActivityInfo {

    GAUserInfo getPageUserInfo();

    Map<View, String> getViewMap();

    List<String> getReportedKeys();

    boolean isActive();

    String getPageKey();

    int getTopBound();

    int getBottomOffset();

    int getScreenHeight();

    int getScreenWidth();
}
