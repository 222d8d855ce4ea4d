package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import com.meituan.sankuai.navisdk.place.ui.NaviCrossImageView;
import com.meituan.sankuai.navisdk.state.data.NaviStatusSnapshot;

/**
 * Shows the enlarged crossing image.
 */
public interface INaviCrossProxy {

    void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

    void onLoadingTypeChanged(int loadingType);

    void onLoadingStateChanged(int loadingState);

    void onCreate(Bundle savedInstanceState);

    void onOpAndOvChanged(NaviStatusSnapshot info);

    void onDestroy();

    void onLoadingMessageChanged(String loadingMsg, int loadingType);

    void setMuted(boolean isMute);

    void onNaviStart();

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object param);

    Object handle(Object progressMSg);

    Object handle(Object param);

    Object handle(Object param);

    void initNaviCrossImageView(NaviCrossImageView naviCrossImageView, Context context);
}
