/*
 * Two-tab header bound to a ViewPager with one or two pages. setViewPager installs a page listener
 * that restyles the tabs on each page change, copies page titles into the tabs, and hides the
 * second tab when there is a single page. Tapping a tab selects its page and restyles the tabs
 * directly. The selected tab gets one color and is disabled, while the other stays enabled. Tab
 * taps do nothing until setViewPager has run with an adapter.
 */
package com.meituan.epassport.base.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meituan.epassport.base.R;

public class TabIndicator extends LinearLayout {

    /**
     * The array is fixed at two slots; getTab maps any index outside 0..1 to null.
     */
    private TextView[] tabs = new TextView[2];
    private View middleDivider;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public TabIndicator(Context context) {
        super(context);
        initViews();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.epassport_pretty_tab_indicator, this);
        tabs[0] = findViewById(R.id.left_tab);
        tabs[1] = findViewById(R.id.right_tab);
        middleDivider = findViewById(R.id.middle_divider);
        setupTabClick(0);
        setupTabClick(1);
    }

    private void setupTabClick(final int index) {
        TextView tab = getTab(index);
        if (tab == null) {
            return;
        }
        tab.setOnClickListener(v -> onTabClick(index, v));
    }

    @Nullable
    public TextView getTab(int index) {
        if (index < 0 || index > 1) {
            return null;
        }
        return tabs[index];
    }

    private boolean hasValidAdapter() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }

        int adapterCount = viewPager.getAdapter().getCount();
        // Only one or two pages are handled; for a count of 3 the page listener leaves the tab
        // style unchanged.
        if (adapterCount <= 0 || adapterCount > 2) {
            return false;
        }

        return true;
    }

    private void onTabClick(int i, View view) {
        // The listener is set only by setViewPager with an adapter present, so this check also
        // ensures viewPager is non-null below.
        if (pageChangeListener == null) {
            return;
        }
        // Restyles right away instead of waiting for the pager's own callback; setCurrentItem then
        // scrolls smoothly to the page.
        pageChangeListener.onPageSelected(i);
        viewPager.setCurrentItem(i, true);
        updateTabStyle(i);
    }

    private void updateTabStyle(int index) {
        TextView checkedView, uncheckedView;
        checkedView = getTab(index);
        // 1 - index gives the other tab: 0 pairs with 1, and 1 pairs with 0.
        uncheckedView = getTab(1 - index);
        if (checkedView == null || uncheckedView == null) {
            return;
        }

        checkedView.setTextColor(getResources().getColor(R.color.epassport_pw_text));
        // A disabled tab takes no clicks, so the tab already selected cannot be tapped again.
        checkedView.setEnabled(false);
        uncheckedView.setTextColor(getResources().getColor(R.color.epassport_status_bar_color));
        uncheckedView.setEnabled(true);
    }

    public void setViewPager(ViewPager view) {
        viewPager = view;
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        createPageListener();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Syncs the tab style with the page the pager already shows, since the listener only sees
        // later changes.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());

        int adapterCount = viewPager.getAdapter().getCount();
        // A single page leaves only the left tab and no divider.
        if (adapterCount == 1) {
            middleDivider.setVisibility(GONE);
            tabs[1].setVisibility(GONE);
        }
        for (int i = 0; i < adapterCount; i++) {
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            // The length check stops the copy at two tabs when the adapter has more pages; an
            // empty title keeps the tab's layout text.
            if (!TextUtils.isEmpty(title) && tabs.length > i) {
                tabs[i].setText(title);
            }
        }
    }

    private void createPageListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!hasValidAdapter()) {
                    return;
                }
                updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * 设置选中的Tab标签下划线颜色（暂未实现）
     *
     * @param color 颜色
     */
    public void setSelectedTabIndicatorColor(@ColorInt int color) {
    }

    /**
     * 设置未选中的Tab标签字体颜色（暂未实现）
     *
     * @param color 颜色
     */
    public void setTabTextColors(@ColorInt int color) {
    }
}
