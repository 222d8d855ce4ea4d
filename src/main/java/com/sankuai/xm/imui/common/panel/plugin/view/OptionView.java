/*
 * Builds a panel with a horizontal tab bar and a ViewPager with a page indicator, where subclasses
 * supply the tab adapter and one pager adapter per tab. The constructor inflates the layout, asks
 * for the tab adapter, creates the pager adapters and shows the first one. Clicking a tab swaps
 * the pager's adapter and moves the highlight to that tab. The indicator is shown unless the
 * current pager adapter has fewer than two pages.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sankuai.xm.base.trace.Tracing;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.common.view.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionView extends LinearLayout {

    protected ViewPager viewPager;
    protected PageIndicator pageIndicator;
    protected RecyclerView tabBar;
    /**
     * 每个标签对应的分页
     */
    private List<ViewPagerAdapter> viewPagers = new ArrayList<>();
    private TabBarAdapter tabBarAdapter;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.xm_sdk_send_panel_option_view, this);
        viewPager = findViewById(R.id.option_view_pager);
        pageIndicator = findViewById(R.id.option_view_indicator);
        tabBar = findViewById(R.id.option_view_tab);

        // Called from the constructor, so subclass implementations run before the subclass's own
        // field initialisers.
        TabBarAdapter adapter = createTabBarAdapter();
        int count = 1;
        if (adapter != null) {
            tabBarAdapter = adapter;
            tabBar.setVisibility(VISIBLE);
            tabBar.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            tabBar.setLayoutManager(linearLayoutManager);
            tabBar.setAdapter(tabBarAdapter);
            // A tab adapter with no items still gets one pager adapter, so 3 tabs give count 3 and
            // 0 tabs give 1.
            count = tabBarAdapter.getItemCount() > 0 ? tabBarAdapter.getItemCount() : count;
        } else {
            tabBar.setVisibility(GONE);
        }

        for (int i = 0; i < count; i ++) {
            viewPagers.add(createViewPagerAdapter(i));
        }

        if (!CollectionUtils.isEmpty(viewPagers)) {
            viewPager.setVisibility(VISIBLE);
            viewPager.setPageMargin(UiUtils.dp2px(context, 16f));
            viewPager.setAdapter(viewPagers.get(0));
        } else {
            viewPager.setVisibility(GONE);
        }

        // No tab is selected yet (selectedPosition is -1), so with a tab bar
        // getCurrentViewPagerAdapter returns null and the indicator starts visible; the first
        // tab's automatic click recomputes this.
        pageIndicator.setViewPager(viewPager);
        ((View) pageIndicator).setVisibility(shouldHideIndicator() ? View.GONE : View.VISIBLE);
        ((SimpleItemAnimator) tabBar.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    protected abstract TabBarAdapter createTabBarAdapter();

    protected abstract ViewPagerAdapter createViewPagerAdapter(int index);

    public TabBarAdapter getTabBarAdapter() {
        return tabBarAdapter;
    }

    public ViewPagerAdapter getCurrentViewPagerAdapter() {
        // With a tab bar, the selected tab picks the adapter, and the result is null before any
        // selection. Without a tab bar, the first adapter is used.
        if (getTabBarAdapter() != null) {
            int index = getTabBarAdapter().getSelectedPosition();
            if (index >= 0 && index < viewPagers.size()) {
                return viewPagers.get(index);
            }
        } else if (viewPagers.size() > 0) {
            return viewPagers.get(0);
        }
        return null;
    }

    protected boolean shouldHideIndicator() {
        ViewPagerAdapter adapter = getCurrentViewPagerAdapter();
        return adapter != null && adapter.getPageCount() < 2;
    }


    public class TabBarAdapter extends GridAdapter {

        /**
         * Adapter position of the highlighted tab, or -1 before the first selection.
         */
        int selectedPosition = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDelegateViewHolder(parent, viewType);
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public AdapterDelegate.ViewHolder createDelegateViewHolder(ViewGroup parent, final int viewType) {
            final AdapterDelegate.ViewHolder viewHolder = super.createDelegateViewHolder(parent, viewType);
            viewHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // viewType equals the tab's position (see GridAdapter.getItemViewType), so it
                    // indexes that tab's pager adapter.
                    viewPager.setAdapter(viewPagers.get(viewType));

                    int position = viewHolder.getAdapterPosition();
                    if (position != selectedPosition) {

                        int old = selectedPosition;
                        selectedPosition = position;

                        // Rebinding the old and new positions lets bindDelegateViewHolder clear
                        // one highlight and set the other; on the first selection there is no old
                        // tab to clear.
                        if (old >= 0) {
                            notifyItemChanged(old);
                        }

                        notifyItemChanged(position);
                        selectedPosition = position;
                        ((View) pageIndicator).setVisibility(shouldHideIndicator() ? View.GONE : View.VISIBLE);
                    }
                    // The clicked view is highlighted directly as well, so it shows even when the
                    // position is unchanged and no rebind happens.
                    v.setBackgroundResource(R.color.xm_sdk_panel_bg);
                }
            });
            final View itemView = viewHolder.itemView;
            // Only the holder for position 0 schedules a click, posted so it runs after this call
            // returns, which selects the first tab and loads its pages.
            if (viewType == 0) {
                itemView.post(Tracing.wrapRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // select the first tab by default
                        itemView.performClick();
                    }
                }));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
            super.onBindViewHolder(viewHolder, position, payloads);
        }

        @Override
        public void bindDelegateViewHolder(AdapterDelegate.ViewHolder viewHolder, int position) {

            super.bindDelegateViewHolder(viewHolder, position);

            // Only the holder whose position matches the selection gets the highlight color; every
            // other holder gets background 0, clearing any earlier highlight.
            if (viewHolder != null && viewHolder.itemView != null) {
                viewHolder.itemView.setBackgroundResource(selectedPosition == viewHolder.getAdapterPosition()
                        ? R.color.xm_sdk_panel_bg : 0);
            }
        }

    }


}
