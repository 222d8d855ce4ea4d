// Stand-in for the Shield page container's list widget: the header-wrapping RecyclerView a Shield page lays its modules out in.
package com.dianping.shield.component.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.voyager.widgets.container.secondfloor.WrapRecyclerView;

public class PageContainerRecyclerView extends WrapRecyclerView {

    public PageContainerRecyclerView(Context context) {
        super(context);
    }

    public PageContainerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
