/*
 * Declares queries on a container's child views and on its first and last visible or completely
 * visible positions.
 */
package com.dianping.shield.component.widgets.container;

import android.view.View;

public interface IPageContainerLayoutManagerFunc {

    View getChildAt(int index);

    int getChildCount();

    int getFirstVisiblePosition();

    int getFirstCompletelyVisiblePosition();

    int getLastVisiblePosition();

    int getLastCompletelyVisiblePosition();
}
