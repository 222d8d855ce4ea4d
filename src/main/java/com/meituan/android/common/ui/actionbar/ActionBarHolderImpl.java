/*
 * Drives a support ActionBar through the ActionBarHolder calls. Stock settings go straight to the
 * ActionBar, while the location, search box, address title and double-tab widgets are inflated on
 * first use and placed in one horizontal container set as the ActionBar's custom view. The first
 * set*Visible call creates that container and registers a pre-draw listener. Before each draw,
 * that listener moves the address title or double tab toward the screen's horizontal center and
 * narrows or hides it when space runs out. Style and listener setters may come before or after
 * visibility calls, because the views they configure persist while detached.
 */
package com.meituan.android.common.ui.actionbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/**
 * action bar holder 逻辑实现类
 */
class ActionBarHolderImpl implements ActionBarHolder {

    /**
     * Used to inflate layouts and to read resources and screen metrics for the holder's whole
     * lifetime.
     */
    private Context context;
    /**
     * Receives the stock settings directly and hosts the container as its custom view.
     */
    private ActionBar actionBar;

    /**
     * Each flag is true exactly while its view is a child of container, as set by the matching
     * set*Visible call. The visibility setters and the pre-draw pass rely on this to avoid adding
     * a view twice or touching a view that was never inflated.
     */
    private boolean locationVisible;
    private boolean searchBoxVisible;
    private boolean addressTitleVisible;
    private boolean doubleTabVisible;

    /**
     * Created by initContainer on the first set*Visible call and never replaced; it stays null if
     * only style setters are used.
     */
    private LinearLayout container;
    /**
     * Widget roots, each inflated on first use and then reused, so text, colors and listeners set
     * while a widget is detached survive a later show.
     */
    private LinearLayout locationView;
    private LinearLayout searchBoxView;
    private LinearLayout addressTitleView;
    private LinearLayout doubleTabView;

    /**
     * Notified by selectDoubleTab; null means no callback.
     */
    private OnDoubleTabSelectedListener doubleTabListener;

    /**
     * Registered on the container's ViewTreeObserver, so it runs before every draw of that tree,
     * after layout has given the views their current widths and positions.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (addressTitleVisible) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int containerWidth = container.getWidth();
                int containerRightEdge = container.getLeft() + containerWidth;
                // containerLeftEdge is where the container's left would be if it were centered on
                // screen, and offset is half the container's spare width around the title.
                // Together they put the title's screen left at (screenWidth - titleWidth) / 2.
                // Example: a 1080 screen, a container at 200 with width 880 and a 400-wide title
                // give 100, 240 and a target of 100 - 200 + 240 = 140, so the title spans 340 to
                // 740 with its center at 540.
                int containerLeftEdge = (screenWidth - containerWidth) / 2;
                int offset = (containerWidth - addressTitleView.getWidth()) / 2;

                // The computed target goes to ViewCompat.d only when it lies right of the title's
                // laid-out left; otherwise the laid-out left itself is passed.
                if (containerLeftEdge - container.getLeft() + offset > addressTitleView.getLeft()) {
                    ViewCompat.d(addressTitleView, containerLeftEdge - container.getLeft() + offset);
                } else { // 否则保持原位
                    ViewCompat.d(addressTitleView, addressTitleView.getLeft());
                }

                View addressIcon = addressTitleView.findViewById(R.id.iv_address_icon);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) addressIcon.getLayoutParams();
                // Smallest width worth showing: the icon with its margins plus 27 times the
                // density. The cast applies to density alone, so at density 2.75 the extra part is
                // 2 * 27 = 54 pixels.
                int minTitleLength = layoutParams.leftMargin + layoutParams.rightMargin + addressIcon.getWidth() +
                    (int) context.getResources().getDisplayMetrics().density * 27;

                int addressWidth = addressTitleView.getWidth();
                // Room from the screen-centered title left to the container's right edge; in the
                // example above that is 1080 - 100 - 240 = 740. A wider title is narrowed to this
                // room, or hidden when the room is not more than minTitleLength.
                int availableWidth = containerRightEdge - containerLeftEdge - offset;
                if (addressWidth > availableWidth) {
                    if (availableWidth > minTitleLength) {
                        layoutParams = (LinearLayout.LayoutParams) addressTitleView.getLayoutParams();
                        layoutParams.width = availableWidth;
                        addressTitleView.setLayoutParams(layoutParams);
                    } else {
                        // Hiding removes the view and clears the flag, so later passes skip the
                        // title. Showing it again adds it with fresh WRAP_CONTENT params, which
                        // drops any width narrowed here.
                        setAddressTitleVisible(false);
                    }
                }

                // Second limit: a width symmetric about the screen center that keeps the title's
                // on-screen left (container left plus title left) as the margin on both sides. For
                // example, with a container left of 100 and a title left of 60, the limit is 1080
                // - 200 - 120 = 760.
                if (addressTitleView.getWidth() > screenWidth - container.getLeft() * 2 - addressTitleView.getLeft() * 2) {
                    if (screenWidth - container.getLeft() * 2 - addressTitleView.getLeft() * 2 > minTitleLength) {
                        layoutParams = (LinearLayout.LayoutParams) addressTitleView.getLayoutParams();
                        // setLayoutParams requests a new layout, so the narrowed width appears in
                        // a later pass rather than in this draw.
                        layoutParams.width = screenWidth - container.getLeft() * 2 - addressTitleView.getLeft() * 2;
                        addressTitleView.setLayoutParams(layoutParams);
                    } else {
                        setAddressTitleVisible(false);
                    }
                }
            }

            // The visibility setters never leave both the address title and double tab in the
            // container, so at most one of these two blocks does work per pass.
            if (doubleTabVisible) {
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int containerWidth = container.getWidth();
                int containerRightEdge = container.getLeft() + containerWidth;
                int containerLeftEdge = (screenWidth - containerWidth) / 2;
                int offset = (containerWidth - doubleTabView.getWidth()) / 2;

                if (containerLeftEdge - container.getLeft() + offset > doubleTabView.getLeft()) {
                    ViewCompat.d(doubleTabView, containerLeftEdge - container.getLeft() + offset);
                } else {
                    ViewCompat.d(doubleTabView, doubleTabView.getLeft());
                }

                // The double tab gets the same centering but is never narrowed. It is hidden when,
                // after being moved right, it is wider than the room left to the container's right
                // edge, or when it is wider than the screen-symmetric width.
                if ((containerLeftEdge - container.getLeft() + offset > doubleTabView.getLeft() &&
                    doubleTabView.getWidth() > containerRightEdge - containerLeftEdge - offset) ||
                    doubleTabView.getWidth() > screenWidth - container.getLeft() * 2 - doubleTabView.getLeft() * 2) {
                    // 空间不足时隐藏DoubleTab
                    setDoubleTabVisible(false);
                }
            }
            // Returning true lets the current draw go ahead even when a view was just resized or
            // removed.
            return true;
        }
    };

    /**
     * 构造ActionBarHolderImpl
     *
     * @param actionBar ActionBar
     * @param context Context
     */
    ActionBarHolderImpl(Context context, ActionBar actionBar) {
        this.context = context;
        this.actionBar = actionBar;
    }

    /**
     * 初始化布局
     */
    private void initContainer() {
        // The container fills the custom view slot and lays children out left to right: location
        // at index 0, then the one other widget.
        container = new LinearLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        actionBar.setCustomView(container, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && container != null && container.getParent() != null && container.getParent() instanceof Toolbar) {
            // 去除系统默认padding
            ((Toolbar) container.getParent()).b(0, 0);
        }
        // Added only once, since initContainer runs only while container is null.
        container.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Stock settings are handed straight to the ActionBar and need no container.
     */
    @Override
    public ActionBarHolder setBackgroundDrawable(Drawable d) {
        actionBar.c(d);
        return this;
    }

    @Override
    public ActionBarHolder setIcon(Drawable icon) {
        actionBar.a(icon);
        return this;
    }

    @Override
    public ActionBarHolder setLogo(Drawable logo) {
        actionBar.f(logo);
        return this;
    }

    /**
     * 初始化定位和坐标显示控件
     */
    private void initLocationView() {
        // Inflated without a parent, so the layout root's own layout params are dropped;
        // setLocationVisible supplies params when adding the view.
        locationView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.commonui_action_bar_location, null);
    }

    @Override
    public ActionBarHolder setLocationIcon(Drawable icon) {
        // Style setters inflate the widget if needed but never show it; only setLocationVisible
        // changes whether it is in the bar.
        if (locationView == null) {
            initLocationView();
        }
        ((ImageView) locationView.findViewById(R.id.iv_location)).setImageDrawable(icon);
        return this;
    }

    @Override
    public ActionBarHolder setLocationText(CharSequence text) {
        if (locationView == null) {
            initLocationView();
        }
        ((TextView) locationView.findViewById(R.id.tv_location)).setText(text);
        return this;
    }

    @Override
    public ActionBarHolder setLocationTextColor(int color) {
        if (locationView == null) {
            initLocationView();
        }
        ((TextView) locationView.findViewById(R.id.tv_location)).setTextColor(color);
        return this;
    }

    @Override
    public ActionBarHolder setTitle(CharSequence title) {
        actionBar.a(title);
        return this;
    }

    /**
     * 初始化搜索框显示控件
     */
    private void initSearchBoxView() {
        searchBoxView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.commonui_action_bar_search_box, null);
    }

    @Override
    public ActionBarHolder setSearchBoxBackground(Drawable drawable) {
        if (searchBoxView == null) {
            initSearchBoxView();
        }
        // Replaces the background that came from the inflated layout; View.setBackground needs API
        // 16.
        searchBoxView.setBackground(drawable);
        return this;
    }

    @Override
    public ActionBarHolder setSearchIcon(Drawable drawable) {
        if (searchBoxView == null) {
            initSearchBoxView();
        }
        ((ImageView) searchBoxView.findViewById(R.id.iv_search_icon)).setImageDrawable(drawable);
        return this;
    }

    @Override
    public ActionBarHolder setSearchText(CharSequence text) {
        if (searchBoxView == null) {
            initSearchBoxView();
        }
        ((TextView) searchBoxView.findViewById(R.id.tv_search_text)).setText(text);
        return this;
    }

    @Override
    public ActionBarHolder setSearchTextColor(int color) {
        if (searchBoxView == null) {
            initSearchBoxView();
        }
        ((TextView) searchBoxView.findViewById(R.id.tv_search_text)).setTextColor(color);
        return this;
    }

    /**
     * 初始化地址标题显示控件
     */
    private void initAddressTitleView() {
        addressTitleView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.commonui_action_bar_address_title, null);
    }

    @Override
    public ActionBarHolder setAddressIcon(Drawable drawable) {
        if (addressTitleView == null) {
            initAddressTitleView();
        }
        ((ImageView) addressTitleView.findViewById(R.id.iv_address_icon)).setImageDrawable(drawable);
        return this;
    }

    @Override
    public ActionBarHolder setAddressText(CharSequence text) {
        if (addressTitleView == null) {
            initAddressTitleView();
        }
        ((TextView) addressTitleView.findViewById(R.id.tv_address_text)).setText(text);
        return this;
    }

    @Override
    public ActionBarHolder setAddressTextColor(int color) {
        if (addressTitleView == null) {
            initAddressTitleView();
        }
        ((TextView) addressTitleView.findViewById(R.id.tv_address_text)).setTextColor(color);
        return this;
    }

    /**
     * 初始化DoubleTab显示控件，默认选中第一个Tab
     */
    private void initDoubleTabView() {
        // doubleTabView is assigned before selectDoubleTab(0) runs, so that call skips
        // re-initializing and just marks the first tab selected. A listener registered earlier is
        // notified of index 0 at this point.
        doubleTabView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.commonui_action_bar_double_tab, null);
        View tab1 = doubleTabView.findViewById(R.id.ll_tab1);
        View tab2 = doubleTabView.findViewById(R.id.ll_tab2);
        selectDoubleTab(0);
        // Taps select by index and notify the listener each time, even when the tapped tab is
        // already selected.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDoubleTab(0);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDoubleTab(1);
            }
        });
    }

    @Override
    public ActionBarHolder setDoubleTabUnderlineColors(int normal, int focus) {
        if (doubleTabView == null) {
            initDoubleTabView();
        }

        // Each underline gets its own StateListDrawable, since a Drawable instance keeps a single
        // callback and should not back two views.
        StateListDrawable drawable;
        drawable = new StateListDrawable();
        // The selected entry is added before the empty set because a state list takes the first
        // matching entry, and the empty set matches any state. In reverse order, the focus color
        // would never show.
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(focus));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        doubleTabView.findViewById(R.id.v_tab1_underline).setBackground(drawable);

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(focus));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        doubleTabView.findViewById(R.id.v_tab2_underline).setBackground(drawable);
        return this;
    }

    @Override
    public ActionBarHolder setDoubleTabTexts(CharSequence title1, CharSequence title2) {
        if (doubleTabView == null) {
            initDoubleTabView();
        }
        ((TextView) doubleTabView.findViewById(R.id.tv_tab1_text)).setText(title1);
        ((TextView) doubleTabView.findViewById(R.id.tv_tab2_text)).setText(title2);
        return this;
    }

    @Override
    public ActionBarHolder setDoubleTabTextColors(int normal, int focus) {
        if (doubleTabView == null) {
            initDoubleTabView();
        }
        // Text colors use the same first-match order: selected maps to focus and everything else
        // to normal. One ColorStateList can be shared by both texts.
        ColorStateList colorStateList = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected},new int[]{}},
            new int[]{focus,normal});
        ((TextView) doubleTabView.findViewById(R.id.tv_tab1_text)).setTextColor(colorStateList);
        ((TextView) doubleTabView.findViewById(R.id.tv_tab2_text)).setTextColor(colorStateList);
        return this;
    }

    @Override
    public ActionBarHolder selectDoubleTab(int index) {
        if (doubleTabView == null) {
            initDoubleTabView();
        }

        // The selected state set on the tab layouts is passed down to their child views, and that
        // switches the state-based underline and text colors for views inside them.
        View tab1 = doubleTabView.findViewById(R.id.ll_tab1);
        View tab2 = doubleTabView.findViewById(R.id.ll_tab2);
        switch (index) {
            case 0:
                tab1.setSelected(true);
                tab2.setSelected(false);
                // Fires on every call with 0 or 1, including calls from code and repeats of the
                // current tab.
                if (doubleTabListener != null) {
                    doubleTabListener.onDoubleTabSelected(0);
                }
                break;

            case 1:
                tab1.setSelected(false);
                tab2.setSelected(true);
                if (doubleTabListener != null) {
                    doubleTabListener.onDoubleTabSelected(1);
                }
                break;

            // Any other index changes nothing and sends no callback.
            default:
                break;
        }
        return this;
    }

    @Override
    public ActionBarHolder setViewTouchListener(View.OnTouchListener listener, int widgetMark) {
        // Only LOCATION, ADDRESS_TITLE and SEARCH_BOX are handled; other marks are ignored, and
        // the call still returns this. The listener goes on the widget's root view, replacing any
        // earlier one, and the widget is inflated but not shown.
        switch (widgetMark) {
            case ActionBarHolder.WidgetMark.LOCATION:
                if (locationView == null) {
                    initLocationView();
                }
                locationView.setOnTouchListener(listener);
                break;

            case ActionBarHolder.WidgetMark.ADDRESS_TITLE:
                if (addressTitleView == null) {
                    initAddressTitleView();
                }
                addressTitleView.setOnTouchListener(listener);
                break;

            case ActionBarHolder.WidgetMark.SEARCH_BOX:
                if (searchBoxView == null) {
                    initSearchBoxView();
                }
                searchBoxView.setOnTouchListener(listener);
                break;

            default:
                break;
        }
        return this;
    }

    @Override
    public ActionBarHolder setViewClickListener(View.OnClickListener listener, int widgetMark) {
        // Widget chosen as in setViewTouchListener; setting a click listener also makes the root
        // clickable.
        switch (widgetMark) {
            case ActionBarHolder.WidgetMark.LOCATION:
                if (locationView == null) {
                    initLocationView();
                }
                locationView.setOnClickListener(listener);
                break;

            case ActionBarHolder.WidgetMark.ADDRESS_TITLE:
                if (addressTitleView == null) {
                    initAddressTitleView();
                }
                addressTitleView.setOnClickListener(listener);
                break;

            case ActionBarHolder.WidgetMark.SEARCH_BOX:
                if (searchBoxView == null) {
                    initSearchBoxView();
                }
                searchBoxView.setOnClickListener(listener);
                break;

            default:
                break;
        }
        return this;
    }

    @Override
    public ActionBarHolder setViewLongClickListener(View.OnLongClickListener listener, int widgetMark) {
        // Same widget choice; setting a long-click listener also makes the root long-clickable.
        switch (widgetMark) {
            case ActionBarHolder.WidgetMark.LOCATION:
                if (locationView == null) {
                    initLocationView();
                }
                locationView.setOnLongClickListener(listener);
                break;

            case ActionBarHolder.WidgetMark.ADDRESS_TITLE:
                if (addressTitleView == null) {
                    initAddressTitleView();
                }
                addressTitleView.setOnLongClickListener(listener);
                break;

            case ActionBarHolder.WidgetMark.SEARCH_BOX:
                if (searchBoxView == null) {
                    initSearchBoxView();
                }
                searchBoxView.setOnLongClickListener(listener);
                break;

            default:
                break;
        }
        return this;
    }

    @Override
    public ActionBarHolder setDoubleTabSelectedListener(OnDoubleTabSelectedListener listener) {
        // Replaces any earlier listener; the tab already selected is not announced to the new one.
        this.doubleTabListener = listener;
        return this;
    }

    @Override
    public ActionBarHolder setDisplayHomeAsUpEnabled(boolean b) {
        actionBar.b(b);
        return this;
    }

    @Override
    public ActionBarHolder setDisplayShowTitleEnabled(boolean b) {
        actionBar.f(b);
        return this;
    }

    @Override
    public ActionBarHolder setDisplayShowHomeEnabled(boolean b) {
        actionBar.a(b);
        return this;
    }

    @Override
    public ActionBarHolder setDisplayUseLogoEnabled(boolean b) {
        actionBar.c(b);
        return this;
    }

    @Override
    public ActionBarHolder setLocationVisible(boolean b) {
        // An unchanged value returns early. This keeps addView from being called for a view that
        // already has a parent, which throws IllegalStateException.
        if (locationVisible == b) {
            return this;
        }

        // Showing or hiding any widget first creates the container and sets it as the custom view.
        if (container == null) {
            initContainer();
        }

        if (locationView == null) {
            initLocationView();
        }

        if (b) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Index 0 keeps location leftmost even when the other widget was added earlier; it
            // wraps its content width and spans the bar's height.
            container.addView(locationView, 0, params);
            actionBar.e(true);
        } else {
            container.removeView(locationView);
        }
        locationVisible = b;
        return this;
    }

    @Override
    public ActionBarHolder setCustomViewEnabled(boolean b) {
        if (b) {
            actionBar.e(false);
        }
        actionBar.d(b);
        return this;
    }

    @Override
    public ActionBarHolder setSearchBoxVisible(boolean b) {
        if (searchBoxVisible == b) {
            return this;
        }

        if (container == null) {
            initContainer();
        }

        if (searchBoxView == null) {
            initSearchBoxView();
        }

        // Showing the search box removes the address title or double tab first, so the three
        // center widgets never share the bar; the location view stays.
        if (b) {
            if (addressTitleVisible) {
                container.removeView(addressTitleView);
                addressTitleVisible = false;
            }
            if (doubleTabVisible) {
                container.removeView(doubleTabView);
                doubleTabVisible = false;
            }
            // Zero width with weight 1 makes the search box take all width left after the location
            // view; its height comes from the dimension resource.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, context.getResources().getDimensionPixelOffset(R.dimen.commonui_action_bar_ll_search_box_h), 1f);
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(searchBoxView, params);
            actionBar.e(true);
        } else {
            // Hiding only removes the view and makes no ActionBar call.
            container.removeView(searchBoxView);
        }
        searchBoxVisible = b;
        return this;
    }

    @Override
    public ActionBarHolder setAddressTitleVisible(boolean b) {
        if (addressTitleVisible == b) {
            return this;
        }

        if (container == null) {
            initContainer();
        }

        if (addressTitleView == null) {
            initAddressTitleView();
        }

        if (b) {
            if (searchBoxVisible) {
                container.removeView(searchBoxView);
                searchBoxVisible = false;
            }
            if (doubleTabVisible) {
                container.removeView(doubleTabView);
                doubleTabVisible = false;
            }
            // WRAP_CONTENT lets layout give the title its natural width, which the pre-draw pass
            // then centers and, if needed, narrows.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;

            container.addView(addressTitleView, params);
            actionBar.e(true);
        } else {
            container.removeView(addressTitleView);
        }
        addressTitleVisible = b;
        return this;
    }

    @Override
    public ActionBarHolder setDoubleTabVisible(boolean b) {
        if (doubleTabVisible == b) {
            return this;
        }

        if (container == null) {
            initContainer();
        }

        if (doubleTabView == null) {
            initDoubleTabView();
        }

        // Same exclusion as the other center widgets. On a first show, initDoubleTabView above has
        // already selected the first tab.
        if (b) {
            if (searchBoxVisible) {
                container.removeView(searchBoxView);
                searchBoxVisible = false;
            }
            if (addressTitleVisible) {
                container.removeView(addressTitleView);
                addressTitleVisible = false;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(doubleTabView, params);
            actionBar.e(true);
        } else {
            container.removeView(doubleTabView);
        }
        doubleTabVisible = b;
        return this;
    }

    @Override
    public ActionBarHolder setHideOnContentScrollEnabled(boolean b) {
        actionBar.g(b);
        return this;
    }
}
