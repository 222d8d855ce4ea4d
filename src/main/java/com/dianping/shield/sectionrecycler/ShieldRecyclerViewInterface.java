/*
 * Lets callers read a recycler's header count, adapter item count and child count, look up a child
 * by position and find a view's index.
 */
package com.dianping.shield.sectionrecycler;

import android.view.View;

public interface ShieldRecyclerViewInterface {

    int getHeaderCount();

    int indexOfView(View view);

    int getShieldAdapterItemCount();

    int getShieldChildCount();

    View getViewAt(int index);
}
