/*
 * Sets a view's percent width inside a ConstraintLayout, and does nothing for a null view or any
 * other kind of layout params.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.view.View;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;

@Keep
public class ConstraintLayoutProxy {
    public static void setViewWidthPercent(View view, float widthPercent) {
        if (view != null && view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParam = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParam.matchConstraintPercentWidth = widthPercent;
            // Setting the params again makes the view lay out anew. For example, 0.5f gives half
            // the parent's width when the view uses match-constraint width.
            view.setLayoutParams(layoutParam);
        }
    }
}
