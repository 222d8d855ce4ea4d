package com.sankuai.xm.imui.common.adapter;

import android.graphics.drawable.Drawable;

/**
 * How the message list's pull-to-load-history header looks: its label while pulled, once pulled
 * far enough to release, and while loading, and its loading drawable.
 */
public interface IMsgListAdapter {
    CharSequence getPullLabel();

    CharSequence getReleaseLabel();

    CharSequence getLoadingLabel();

    Drawable getLoadingDrawable();
}
