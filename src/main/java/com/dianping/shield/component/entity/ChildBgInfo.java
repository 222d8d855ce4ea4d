package com.dianping.shield.component.entity;

import android.widget.FrameLayout;

import com.dianping.agentsdk.framework.BackgroundViewInfo;

/**
 * A section background as the page container placed it: its view info, the list position it
 * stands at, the params last applied to it, and any extra data kept with it.
 */
public class ChildBgInfo {
    public BackgroundViewInfo viewInfo;
    public int index;
    public Object extra;
    public FrameLayout.LayoutParams layoutParams;
}
