// Stand-in for the react-native-community view pager: shows one of its child pages at a time.
package com.reactnativecommunity.viewpager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ReactViewPager extends FrameLayout {

    private int currentPage;

    public ReactViewPager(Context context) {
        super(context);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        // Unlike the library's pager, this switches instantly: no swiping, animation or
        // page-selected event.
        currentPage = Math.max(0, Math.min(page, Math.max(0, getChildCount() - 1)));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentPage ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        setCurrentPage(currentPage);
    }
}
