package com.dianping.picasso.view.scroller;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A scroll view, with the kinds of its listeners: one for each scroll change and one for where the scroll comes to
 * rest (nothing registers them: no view in this app creates this view).
 */
public class CustomizedScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(CustomizedScrollView view, int x, int y, int oldX, int oldY);
    }

    public interface OnScrollEndListener {
        void onScrollEnd(CustomizedScrollView view, int x, int y);
    }

    public CustomizedScrollView(Context context) {
        super(context);
    }
}
