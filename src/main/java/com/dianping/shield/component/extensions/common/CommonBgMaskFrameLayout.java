package com.dianping.shield.component.extensions.common;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The frame a container row with a background mask is wrapped in: its item views over the mask.
 */
public class CommonBgMaskFrameLayout extends FrameLayout {

    public CommonBgMaskFrameLayout(Context context) {
        super(context);
    }
}
