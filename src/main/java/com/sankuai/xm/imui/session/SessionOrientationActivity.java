/*
 * Opens the session screen, then sets screen orientation from the session parameters' layout mode,
 * or portrait when there are none.
 */
package com.sankuai.xm.imui.session;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.sankuai.xm.imui.session.entity.SessionParams;

/**
 * 会话页面，支持设置横竖屏。
 */

public class SessionOrientationActivity extends SessionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionParams sessionParams = this.sessionParams;
        if (sessionParams != null) {
            // The layout mode is passed directly as an ActivityInfo orientation constant.
            setRequestedOrientation(sessionParams.getLayoutMode());
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
