/*
 * Pull-to-refresh style for the message list that returns null for the pull, release and loading
 * labels and supplies only a loading drawable.
 */
package com.sankuai.xm.imui.common.adapter;

import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.imui.R;

/**
 * 消息列表下拉刷新样式，默认只显示loading
 */
public class DefaultMsgListAdapter implements IMsgListAdapter {
    @Override
    public CharSequence getPullLabel() {
        return null;
    }

    @Override
    public CharSequence getReleaseLabel() {
        return null;
    }

    @Override
    public CharSequence getLoadingLabel() {
        return null;
    }

    @Override
    public Drawable getLoadingDrawable() {
        // Resolved with AppCompatResources from the app-wide context rather than a view's context,
        // on each call.
        return AppCompatResources.getDrawable(EnvContext.getInstance().getContext(), R.drawable.xm_sdk_vd_ic_loading);
    }
}
