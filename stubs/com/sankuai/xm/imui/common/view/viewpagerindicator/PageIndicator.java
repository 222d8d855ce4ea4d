// Stand-in for the page indicator library the IM UI kit bundles (a ViewPagerIndicator copy, not in
// the first commit): an indicator follows the pages of the ViewPager it is given.
package com.sankuai.xm.imui.common.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {
    void setViewPager(ViewPager viewPager);
}
