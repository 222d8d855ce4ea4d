/*
 * Contract for a floating window: attach a view, position it, show it, remove it.
 */
package com.sankuai.saas.common.util.floating.base;

import android.view.View;

public interface IFloatingModel {
    void attachView(View view, int width, int height);

    void setGravityAndOffset(int gravity, int x, int y);

    boolean show();

    void removeView();
}
