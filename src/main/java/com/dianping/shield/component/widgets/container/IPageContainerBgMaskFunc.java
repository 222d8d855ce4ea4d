/*
 * Declares how background and mask views are added to a page container, singly or as left/right
 * pairs with FrameLayout params, plus top and bottom masks and the mask's alpha and color.
 */
package com.dianping.shield.component.widgets.container;

import android.view.View;
import android.widget.FrameLayout;

public interface IPageContainerBgMaskFunc {
    void addBackgroundView(View view, FrameLayout.LayoutParams params);

    void addMaskView(View view, FrameLayout.LayoutParams params, boolean shouldCover);

    void addMaskViewPair(View leftMask, View rightMask, FrameLayout.LayoutParams params);

    void addBackgroundViewPair(View leftBg, View rightBg, FrameLayout.LayoutParams params);

    void addTopMaskView(View view, FrameLayout.LayoutParams params);

    void addBottomMaskView(View view, FrameLayout.LayoutParams params);

    void setMaskAlpha(int value);
    void setMaskColor(int color);
}
