package com.dianping.shield.feature;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * A page container with a layer over its content for covering views.
 */
public interface FloatCoverViewControlInterface {

    void addFloatCoverView(View coverView, RelativeLayout.LayoutParams layoutParams);

    void removeFloatCoverView(View view);
}
