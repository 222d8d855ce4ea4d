/*
 * Voice-broadcast widget that keeps its own broadcast mode, copies it from the navigator when
 * constructed, and pushes it to the parent through onUiStateChanged. Each refresh flips the mode
 * between 1 and 2, telling the parent the new state before it stores the value. Visibility,
 * always-show and view position all come from debug options, and clicks are only logged.
 */
package com.meituan.sankuai.mtnavisdk.custom;

import android.view.View;

import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk_ui.guide.voice.NaviVoiceViewWidget;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

/**
 * 导航语音广播样式
 */
public class NaviCustomVoiceViewWidget extends NaviVoiceViewWidget {
    private static final String TAG = "NaviCustomVoiceViewWidget";
    /**
     * Holds the mode last passed to onUiStateChanged; it is 0 only until the constructor copies
     * the navigator's mode.
     */
    int broadcastMode = 0;

    public NaviCustomVoiceViewWidget(AgentManager agentManager, View viewRoot) {
        super(agentManager, viewRoot);
        broadcastMode = Navigator.getInstance().getBroadcastMode();
        onUiStateChanged(broadcastMode);
    }

    @Override
    public void refreshWidget() {
        FileOutputUtils.writeLog("UI组件化Test  NaviCustomVoiceViewWidget " + "onInterceptClick() called");
        // 在播报模式 1 和 2 之间切换
        if (broadcastMode == 1) {
            onUiStateChanged(2);
            broadcastMode = 2;
        } else {
            // Any mode other than 1 comes here, so a 0 or an unexpected mode from the navigator
            // becomes 1; starting from 0, repeated refreshes give 1, 2, 1, 2.
            onUiStateChanged(1);
            broadcastMode = 1;
        }
    }

    @Override
    public boolean isVisible() {
        return UIViewDebugOptions.getInstance().isShowBorder();
    }

    @Override
    public boolean alwaysShow() {
        return UIViewDebugOptions.getInstance().isShowHeader();
    }

    @Override
    public void onClickWithUIState(int btnState) {
        FileOutputUtils.writeLog("UI组件化Test  NaviCustomVoiceViewWidget " + "onClickWithUIState() called with: " + "state = [" + btnState + "]");
    }

    @Override
    public int getViewPosition() {
        // Returns 1 when the FPS debug option is on and 0 when it is off, so that option alone
        // picks the position value.
        return UIViewDebugOptions.getInstance().isShowFps() ? 1 : 0;
    }

}
