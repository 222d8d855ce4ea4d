package com.sankuai.xm.imui.common.panel.plugin.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;

/**
 * The pages of one tab of an OptionView; the pager shows getPageCount() pages.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    public abstract int getPageCount();

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
