package com.dianping.shield.node.cellnode;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a display node shows around itself, as the divider processors work it out: above its
 * section's first row a header view, or a gap with a divider; below its last a footer likewise.
 */
public class DividerConfigInfo {

    public View headerView;
    public int headerGap;
    public Drawable headerDivider;
    public View footerView;
    public int footerGap;
    public Drawable footerDivider;
}
