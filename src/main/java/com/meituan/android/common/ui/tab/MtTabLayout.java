/*
 * Builds a horizontally scrollable tab bar from a list of MtTab data objects, turning each one
 * into either a built-in title-and-icon MtTabView or the tab's own custom view. These views go
 * into an inner strip that also draws an animated selection indicator and a bottom line. In fixed
 * and scrollable modes every tab sits in the strip; in popup mode only the first
 * popupStartPosition tabs do, and the rest appear in a GridView inside a PopupWindow opened by a
 * toggle button. Style setters store a field and call refreshTabs, which rebuilds every tab view,
 * while indicator setters push the value straight into the strip. selectTab is the one path shared
 * by programmatic selection, strip clicks, grid clicks and ViewPager swipes: it moves the
 * indicator, scrolls, updates selected states, refreshes the grid and notifies the three
 * listeners.
 */
package com.meituan.android.common.ui.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * tab布局，支持固定、滚动和弹窗三种模式，
 * 可以配置tab的文字、图标、indicator、底部线以及弹窗的样式
 */
public class MtTabLayout extends HorizontalScrollView {
    //MtTabLayout的模式
    public static final int MODE_UNSET_TAB_POSITION = -1;//默认的tab选中
    /**
     * Mode values are read by switches in applyTabMode, addTabAt, createTabLayoutParams, selectTab
     * and onMeasure; a value outside these three hits every default branch, so the container is
     * never added to this view and no tab is bound.
     */
    public static final int MODE_FIXED = 0; //固定模式:tab长度固定
    public static final int MODE_SCROLLABLE = 1; //滑动模式:tab长度由tab内容撑开后一屏以上,滚动查看
    public static final int MODE_POPUP = 2; //弹出模式:定长+更多中间弹窗补全
    //弹窗模式默认的列数
    public static final int DEFAULT_POPUP_COLUMN_NUMBER = 4;

    //图标和文字的显示位置
    public static final int ICON_MODE_TOP = 0;
    /**
     * Icon modes decide both the orientation and the child order in MtTabView.bindContent, and
     * which branch MtTabView.onMeasure takes when it caps the title width.
     */
    public static final int ICON_MODE_BOTTOM = 1;
    public static final int ICON_MODE_LEFT = 2;
    public static final int ICON_MODE_RIGHT = 3;

    //指定Indicator的位置
    public static final int INDICATOR_MODE_TOP = 0;
    /**
     * The draw code places the indicator at getTop() for TOP and at height minus indicatorHeight
     * for BOTTOM; any other value keeps the bottom position.
     */
    public static final int INDICATOR_MODE_BOTTOM = 1;

    //-1代表matchParent，-2代表wrapContent
    //如果设置default值时为0 按照wrap_content处理
    public static final int INDICATOR_WIDTH_MATCH_PARENT = -1;
    /**
     * In draw, WRAP_CONTENT makes the indicator as wide as the whole tab view, while MATCH_PARENT
     * uses MtTabView.getContentWidth, the wider of title and icon; positive values are pixel
     * widths, centred under the tab.
     */
    public static final int INDICATOR_WIDTH_WRAP_CONTENT = -2;

    /**
     * Equals ViewGroup.LayoutParams.MATCH_PARENT, the value getLayoutDimension returns for a
     * match_parent tab_width; createTabLayoutParams passes tabWidth through unchanged as the width
     * of a scrollable tab.
     */
    public static final int TAB_WIDTH_MATCH_PARENT = -1;

    //popup模式时,按列宽自动计算列数
    public static final int POPUP_COLUMN_NUMBER_AUTO = -1;

    //滚动停止
    public static final int SCROLL_STATE_IDLE = 0;
    //手指拖动
    public static final int SCROLL_STATE_DRAGGING = 1;
    //手指拖动之后，又抬手
    public static final int SCROLL_STATE_SETTLING = 2;

    //默认tab参数
    private int tabWidth;
    /**
     * Zero or less means no lower limit; the limits are applied in MtTabView.onMeasure and are
     * ignored when both are set and min exceeds max.
     */
    private int tabMinWidth;
    private int tabMaxWidth;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private Drawable tabBackground;
    private ColorStateList tabTextColors;
    private int tabTextSize;

    private int indicatorColor;
    private boolean indicatorVisible;
    private int indicatorHeight;

    //popup参数
    private int popupRowHeight;
    private int popupColumnWidth;
    private Drawable popupBackground;
    /**
     * Pixel gap between icon and title, applied as a margin on the side of the icon that faces the
     * title.
     */
    private int iconInternal;

    //bottomline
    private boolean bottomlineVisible;
    private int bottomlineColor;
    private int bottomlineHeight;
    private ArrayList<MtTab> tabs;
    /**
     * Index into tabs of the current selection, -1 until the first valid selectTab; clearTabs and
     * setTabs leave it unchanged, so the old index survives a rebuild.
     */
    private int selectedPosition = MODE_UNSET_TAB_POSITION;

    private int tabMode = MODE_FIXED;
    private int indicatorWidth = INDICATOR_WIDTH_WRAP_CONTENT;
    private int indicatorMode = INDICATOR_MODE_BOTTOM;
    private int popupColumnNumber = POPUP_COLUMN_NUMBER_AUTO;
    /**
     * Index of the first tab that goes into the popup grid rather than the strip; it equals
     * popupColumnNumber when that is positive, or measured width divided by popupColumnWidth in
     * auto mode. Example: a 1080 px wide layout with 270 px columns keeps tabs 0 to 3 in the strip
     * and shows tab 4 onward in the grid.
     */
    private int popupStartPosition = 0;
    /**
     * MATCH_PARENT here means the toggle opens the popup with wrap-content height; a positive
     * value gives a fixed pixel height.
     */
    private int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int iconMode = ICON_MODE_TOP;

    private SlidingTabLayout tabContainer;
    private MtTabPopupWindow popupWindow;
    /**
     * setupWithViewPager replaces whatever is stored here with a listener that drives the pager.
     */
    private MtTabSelectionListener tabSelectionListener;
    private MtTabSelectionListener secondarySelectionListener;
    private MtTabSelectionListener2 tabSelectionListener2;

    public MtTabLayout(Context context) {
        this(context, null);
    }

    public MtTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before initTabStrip, because the SlidingTabLayout constructor takes
     * its paint colours and stroke widths from the fields filled by readAttributes.
     */
    public MtTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtTabLayout, defStyleAttr,
                0);
        readAttributes(a);
        a.recycle();

        // The popup must exist before initTabStrip, because the SlidingTabLayout constructor
        // attaches its dismiss listener only to a popup that already exists. A popup first created
        // later through setTabMode gets it from applyTabMode. In auto-column mode getMeasuredWidth()
        // is still 0 here, so popupStartPosition starts at 0 until onMeasure recomputes it.
        if (tabMode == MODE_POPUP) {
            updatePopupWindow();
        }

        initTabStrip();
    }

    /**
     * Same steps as the three-argument constructor, with a default style resource passed to
     * obtainStyledAttributes.
     */
    @TargetApi(21)
    public MtTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtTabLayout, defStyleAttr,
                defStyleRes);
        readAttributes(a);
        a.recycle();

        if (tabMode == MODE_POPUP) {
            updatePopupWindow();
        }

        initTabStrip();
    }

    private void readAttributes(TypedArray a) {
        //tab基础属性
        tabMode = a.getInteger(R.styleable.MtTabLayout_tab_layout_mode, MODE_FIXED);
        tabBackground = a.getDrawable(R.styleable.MtTabLayout_tab_background);
        // getLayoutDimension accepts match_parent and wrap_content as well as a dimension, so
        // tabWidth can be -1 or -2 here.
        tabWidth = a.getLayoutDimension(R.styleable.MtTabLayout_tab_width,
                getResources().getDimensionPixelSize(R.dimen.commonui_tab_width));
        tabMinWidth = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_minWidth, 0);
        tabMaxWidth = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_maxWidth, 0);
        tabPaddingLeft = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_paddingLeft, 0);
        tabPaddingRight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_paddingRight, 0);
        tabTextColors = a.getColorStateList(R.styleable.MtTabLayout_tab_textColorStateList);
        if (tabTextColors == null) {
            tabTextColors = ContextCompat.getColorStateList(getContext(), R.color.commonui_tab_text_selecter_color_default);
        }
        tabTextSize =
                a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_textSize,
                        getResources().getDimensionPixelSize(R.dimen.commonui_tab_text_size));
        //indicator
        indicatorVisible = a.getBoolean(R.styleable.MtTabLayout_tab_indicatorVisiable, true);
        indicatorMode = a.getInteger(R.styleable.MtTabLayout_tab_indicatorMode, INDICATOR_MODE_BOTTOM);
        indicatorHeight =
                a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_indicatorHeight,
                        getResources().getDimensionPixelSize(R.dimen.commonui_tab_indicator_height));
        indicatorWidth = a.getLayoutDimension(R.styleable.MtTabLayout_tab_indicatorWidth, 0);
        if (indicatorWidth == 0) {
            indicatorWidth = INDICATOR_WIDTH_WRAP_CONTENT;
        }
        indicatorColor =
                a.getColor(R.styleable.MtTabLayout_tab_indicatorColor, ContextCompat.getColor(getContext(), R.color.commonui_tab_indicator_color));
        //popupwindow
        popupColumnNumber = a.getInteger(R.styleable.MtTabLayout_tab_popupColumnNumber, DEFAULT_POPUP_COLUMN_NUMBER);
        popupRowHeight =
                a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupRowHeight,
                        getResources().getDimensionPixelSize(R.dimen.commonui_tab_height));
        popupColumnWidth =
                a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupColumnWidth,
                        getResources().getDimensionPixelSize(R.dimen.commonui_tab_width));
        popupBackground = a.getDrawable(R.styleable.MtTabLayout_tab_popupDrawable);
        if (popupBackground == null) {
            popupBackground = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.commonui_tab_popup_background_color));
        }
        // A missing or non-positive popup height becomes MATCH_PARENT, which the toggle button
        // turns into a wrap-content window.
        popupHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupHeight, 0);
        if (popupHeight <= 0) {
            popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        //title icon
        iconMode = a.getInteger(R.styleable.MtTabLayout_tab_iconMode, ICON_MODE_TOP);
        iconInternal = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_icon_internal, 0);
        //bottomline
        bottomlineVisible = a.getBoolean(R.styleable.MtTabLayout_tab_bottomlineVisiable, true);
        bottomlineColor = a.getColor(R.styleable.MtTabLayout_tab_bottomlineColor, ContextCompat.getColor(getContext(), R.color.commonui_tab_bottomline_color));
        // The default of 1 is a raw pixel count, not a dimension resource.
        bottomlineHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_bottomlineHeight, 1);
    }

    //初始化tab容器和indicator参数
    private void initTabStrip() {
        // The list is created here, so tabs stays null until this point; getTabsCount and
        // refreshTabs test for that.
        tabs = new ArrayList<MtTab>();
        // Stretches the container to at least this view's width, so a strip of short tabs still
        // fills the viewport in scrollable mode.
        setFillViewport(true);

        tabContainer = new SlidingTabLayout(getContext());
        // Adds the container as this view's single child with width parameters that suit the mode,
        // and in popup mode also configures the popup and attaches its dismiss listener.
        applyTabMode();

        // setIndicatorWidth ends with an animation attempt that returns at once here, because the
        // strip has no children yet and both stored positions are 0.
        tabContainer.setIndicatorColor(indicatorColor);
        tabContainer.setIndicatorHeight(indicatorHeight);
        tabContainer.setIndicatorVisible(indicatorVisible);
        tabContainer.setIndicatorMode(indicatorMode);
        tabContainer.setIndicatorWidth(indicatorWidth);
    }

    //创建popupwindow并更新列数和背景
    private void updatePopupWindow() {
        // One popup is created and reused; later calls only change its columns and background.
        if (popupWindow == null) {
            popupWindow = new MtTabPopupWindow(getContext());
        }
        // A positive column count also sets how many tabs stay in the strip. Example: 4 columns
        // keeps tabs 0 to 3 in the strip and lays tabs 4 onward out in a four-column grid.
        if (popupColumnNumber > 0) {
            popupStartPosition = popupColumnNumber;
            popupWindow.setNumColumns(popupColumnNumber);
        } else if (popupColumnNumber == POPUP_COLUMN_NUMBER_AUTO) {
            popupStartPosition = getMeasuredWidth() / popupColumnWidth;
            popupWindow.setNumColumns(POPUP_COLUMN_NUMBER_AUTO);
            popupWindow.setColumnWidth(popupColumnWidth);
        }
        popupWindow.setPopupBackground(popupBackground);
    }

    //设置tab数据
    public void setTabs(@Nullable List<MtTab> tabs) {
        // clearTabs empties this.tabs before the copy below, which is why refreshTabs hands in a
        // separate copy instead of the live list.
        clearTabs();
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
        // Tabs are bound in list order and popup mode skips only the tail, so for every tab in the
        // strip its child index equals its index in tabs. Newly created views start unselected;
        // selection is not reapplied here.
        for (int i = 0; i < this.tabs.size(); i++) {
            addTabAt(this.tabs.get(i), i);
        }
        // Lets the grid re-query its count and cells for the new list.
        tabContainer.refreshPopup();
    }

    /**
     * Returns the live list, so changing it without setTabs leaves the strip and grid showing the
     * old tabs.
     */
    public List<MtTab> getTabs() {
        return tabs;
    }
    public int getTabsCount() {
        if (tabs == null) {
            return 0;
        }
        return tabs.size();
    }

    //清除所有的tab
    public void clearTabs() {
        // The strip views go first and then the data; selectedPosition is deliberately left alone.
        tabContainer.removeAllTabs();
        tabs.clear();
        tabContainer.refreshPopup();
    }

    //设置tab模式 产生的效果是每个模式的显示方式不一样
    public void setTabMode(int tabMode) {
        // Setting the current mode again does nothing, so no rebuild happens.
        if (this.tabMode == tabMode) {
            return;
        }
        this.tabMode = tabMode;
        // The container must be re-added before the rebuild, because createTabLayoutParams and
        // addTabAt read the new mode while recreating every tab view.
        applyTabMode();
        refreshTabs();
    }

    private void applyTabMode() {
        // HorizontalScrollView accepts only one child, so each branch removes the old one before
        // re-adding the container. Scrollable mode uses WRAP_CONTENT width so the strip can grow
        // wider than the viewport, while the other modes match the viewport width.
        switch (tabMode) {
            case MODE_FIXED:
                removeAllViews();
                addView(tabContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContainer.setToggleVisible(false);
                setHorizontalScrollBarEnabled(false);
                break;
            case MODE_SCROLLABLE:
                removeAllViews();
                addView(tabContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContainer.setToggleVisible(false);
                setHorizontalScrollBarEnabled(true);
                break;
            case MODE_POPUP:
                removeAllViews();
                addView(tabContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContainer.setToggleVisible(true);
                setHorizontalScrollBarEnabled(false);
                updatePopupWindow();
                tabContainer.attachDismissListener();
                break;
            default:
                break;
        }
    }

    public int getTabMode() {
        return tabMode;
    }

    /**
     * Each style setter rebuilds the tabs because MtTabView reads these fields only when a view is
     * created, bound or measured, and existing views would otherwise keep the old values.
     */
    public void setTabBackground(@Nullable Drawable tabBackground) {
        this.tabBackground = tabBackground;
        refreshTabs();
    }

    public Drawable getTabBsckground() {
        return tabBackground;
    }

    public void setTabMaxWidth(int width) {
        this.tabMaxWidth = width;
        refreshTabs();
    }

    public int getTabMaxWidth() {
        return tabMaxWidth;
    }

    public void setTabMinWidth(int width) {
        this.tabMinWidth = width;
        refreshTabs();
    }

    public int getTabMinWidth() {
        return tabMinWidth;
    }

    public void setTabPadding(int left, int right) {
        this.tabPaddingLeft = left;
        this.tabPaddingRight = right;
        refreshTabs();
    }

    public int getTabPaddingLeft() {
        return tabPaddingLeft;
    }

    public int getTabPaddingRight() {
        return tabPaddingRight;
    }

    //设置选中的indicator可见
    public void setTabIndicatorVisible(boolean indicatorVisible) {
        // Visibility is handled by making the paint transparent or restoring it to indicatorColor;
        // the field is also checked first thing in draw.
        this.indicatorVisible = indicatorVisible;
        tabContainer.setIndicatorVisible(indicatorVisible);
    }

    public boolean getTabIndicatorVisible() {
        return indicatorVisible;
    }

    //设置选中的indicator高度
    public void setTabIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        tabContainer.setIndicatorHeight(indicatorHeight);
    }

    public int getTabIndicatorHeight() {
        return indicatorHeight;
    }

    //设置选中的indicator宽度
    public void setTabIndicatorWidth(int indicatorWidth) {
        // Only the strip is updated, with no rebuild, and the next selectTab passes this field to
        // animateIndicator again.
        this.indicatorWidth = indicatorWidth;
        tabContainer.setIndicatorWidth(indicatorWidth);
    }

    public int getTabIndicatorWidth() {
        return indicatorWidth;
    }

    //设置选中的indicator模式
    public void setTabIndicatorMode(int indicatorMode) {
        this.indicatorMode = indicatorMode;
        tabContainer.setIndicatorMode(indicatorMode);
    }

    public int getTabIndicatorMode() {
        return indicatorMode;
    }

    //设置选中的indicator颜色
    public void setTabIndicatorColor(int indicatorColor) {
        // Keeping the field in step matters because setIndicatorVisible(true) resets the paint to
        // this field's colour.
        this.indicatorColor = indicatorColor;
        tabContainer.setIndicatorColor(indicatorColor);
    }

    public int getTabIndicatorColor() {
        return indicatorColor;
    }

    //添加tab选择的监听事件
    public void setOnTabSelectionListener(@Nullable MtTabSelectionListener listener) {
        tabSelectionListener = listener;
    }

    public MtTabSelectionListener getOnTabSelectionListener() {
        return tabSelectionListener;
    }

    //额外的tab选择监听
    public void setOnTabSelectionMgeListener(@Nullable MtTabSelectionListener listener) {
        // Called last in selectTab, and unlike the primary listener it is not replaced by
        // setupWithViewPager.
        secondarySelectionListener = listener;
    }

    public MtTabSelectionListener getOnTabSelectionMgeListener() {
        return secondarySelectionListener;
    }

    public MtTabSelectionListener2 getOnTabSelectionListener2() {
        return tabSelectionListener2;
    }

    /**
     * This listener also gets the trigger: 0 for setSelectedTab and the re-select after a width
     * change, 1 for a click on a strip tab or grid cell, and 2 for a ViewPager swipe.
     */
    public void setOnTabSelectionListener2(MtTabSelectionListener2 selectionListener2) {
        this.tabSelectionListener2 = selectionListener2;
    }

    //设置tab的文字颜色
    public void setTabTextColors(@Nullable ColorStateList textColors) {
        this.tabTextColors = textColors;
        refreshTabs();
    }

    public ColorStateList getTabTextColors() {
        return tabTextColors;
    }

    public void setTabTextSize(int textSize) {
        this.tabTextSize = textSize;
        refreshTabs();
    }

    public int getTabTextSize() {
        return tabTextSize;
    }

    //设置popup模式时列显示的个数
    public void setTabPopupWindowColumnNum(int num) {
        // updatePopupWindow must run before the rebuild, because addTabAt decides which tabs go
        // into the strip from the popupStartPosition it recomputes.
        this.popupColumnNumber = num;
        updatePopupWindow();
        refreshTabs();
    }

    public int getTabPopupWidowColumnNum() {
        return popupColumnNumber;
    }

    //设置popup模式时列的宽度
    public void setTabPopupWindowColumnWidth(int width) {
        this.popupColumnWidth = width;
        updatePopupWindow();
        refreshTabs();
    }

    public int getTabPopupWidowColumnWidth() {
        return popupColumnWidth;
    }

    //设置popup模式时每行的高度
    public void setTabPopupWindowRowHeight(int height) {
        // The adapter reads the row height in getView, and the rebuild ends with refreshPopup,
        // which asks the grid for its cells again.
        this.popupRowHeight = height;
        refreshTabs();
    }

    public int getTabPopupWidowRowHeight() {
        return popupRowHeight;
    }

    //设置popup窗口的高度
    public void setTabPopupWindowHeight(int height) {
        // Read only when the toggle button opens the popup, so a new value takes effect the next
        // time it opens.
        this.popupHeight = height;
        refreshTabs();
    }

    public int getTabPopupWidowHeight() {
        return popupHeight;
    }

    //设置popup模式时的窗口的背景
    public void setTabPopupWindowBackgroundDrawable(@Nullable Drawable drawable) {
        this.popupBackground = drawable;
        updatePopupWindow();
        refreshTabs();
    }

    public Drawable getTabPopupWindowBackgroundDrawable() {
        return popupBackground;
    }

    public void setTabIconMode(int iconMode) {
        this.iconMode = iconMode;
        refreshTabs();
    }

    public int getTabIconMode() {
        return iconMode;
    }

    public void setTabIconInternal(int iconInternal) {
        this.iconInternal = iconInternal;
        refreshTabs();
    }

    public int getTabIconInternal() {
        return iconInternal;
    }

    //设置选中item
    public void setSelectedTab(int position) {
        // Programmatic selection, reported to listeners with trigger 0.
        selectTab(position, 0);
    }

    public void selectTab(final int position, int trigger) {
        // Indexes out of range are dropped silently and no listener runs; this includes the -1
        // that onMeasure passes when nothing has been selected yet.
        if (!(position >= 0 && position < tabs.size())) {
            return;
        }
        switch (tabMode) {
            case MODE_FIXED:
            case MODE_SCROLLABLE:
                // If a valid previous selection exists, the indicator slides from it and the
                // scroll view may jump; on the first selection it is placed directly under the new
                // tab.
                tabContainer.setIndicatorVisible(true);
                if (this.selectedPosition >= 0 && this.selectedPosition <= tabContainer.getTabCount()) {
                    tabContainer.animateIndicator(this.selectedPosition, position, indicatorWidth);
                    scrollToTab(this.selectedPosition, position);
                } else {
                    tabContainer.animateIndicator(position, position, indicatorWidth);
                }
                break;
            case MODE_POPUP:
                // A strip tab, or the very first selection, shows the indicator. A later selection
                // that lives only in the grid hides it through a transparent paint. scrollToTab
                // returns at once here because it acts only in scrollable mode.
                if (position < tabContainer.getTabCount() || this.selectedPosition == MODE_UNSET_TAB_POSITION) {
                    tabContainer.setIndicatorVisible(true);
                    if (this.selectedPosition >= 0 && this.selectedPosition <= tabContainer.getTabCount()) {
                        tabContainer.animateIndicator(this.selectedPosition, position, indicatorWidth);
                        scrollToTab(this.selectedPosition, position);
                    } else {
                        tabContainer.animateIndicator(position, position, indicatorWidth);
                    }
                } else {
                    tabContainer.setIndicatorVisible(false);
                }
                break;
            default:
                break;
        }

        this.selectedPosition = position;
        // Both the built-in view and any custom view get the selected state; grid tabs have no
        // tabView, so their cells are updated through refreshPopup instead.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabView() != null) {
                tabs.get(i).getTabView().setSelected(i == this.selectedPosition);
            }
            if (tabs.get(i).getCustomView() != null) {
                tabs.get(i).getCustomView().setSelected(i == this.selectedPosition);
            }
        }
        tabContainer.refreshPopup();


        // Listeners run in a fixed order, primary, then trigger-aware, then secondary, and they
        // run even when the same tab is selected again.
        if (tabSelectionListener != null) {
            tabSelectionListener.onTabSelected(tabs.get(position), position);
        }

        if (tabSelectionListener2 != null) {
            tabSelectionListener2.onTabSelected(tabs.get(position), position, trigger);
        }

        if (secondarySelectionListener != null) {
            secondarySelectionListener.onTabSelected(tabs.get(position), position);
        }
    }

    //获取选中的item
    public MtTab getSelectedTab() {
        // Null before the first selection, or when the list has since shrunk below the stored
        // index.
        if (selectedPosition >= 0 && selectedPosition < tabs.size()) {
            return tabs.get(selectedPosition);
        }
        return null;
    }

    //获取选中的位置
    public int getSelectedTabPosition() {
        // Returns 0 rather than -1 when nothing has been selected.
        if (selectedPosition >= 0 && selectedPosition <= tabs.size()) {
            return selectedPosition;
        }
        return 0;
    }

    //关联viewPager
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        // Without an adapter nothing is wired in either direction.
        if (viewPager.getAdapter() == null) {
            return; // 没有adapter 不处理
        }
        // Page to tab: only a swipe that goes from dragging to settling selects the tab, so pages
        // changed through setCurrentItem are not mirrored. Tab to page: the listener below calls
        // setCurrentItem with the tab's position.
        viewPager.addOnPageChangeListener(new MtTabLayoutOnPageChangeListener(this));
        setOnTabSelectionListener(new MtViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal measurement, fixed and popup modes measure the container again at
        // exactly this view's measured width, keeping the incoming width spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = getMeasuredWidth();
        //固定长度和popup窗口模式时按自身宽度重新测量tab容器
        switch (tabMode) {
            case MODE_FIXED:
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, specMode);
                tabContainer.measure(widthMeasureSpec, heightMeasureSpec);
                break;
            case MODE_POPUP:
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, specMode);
                tabContainer.measure(widthMeasureSpec, heightMeasureSpec);
                // In auto mode a width change alters how many tabs fit in the strip, so the split
                // is recomputed, the views are rebuilt and the selection is re-applied to restore
                // the indicator and selected states that the rebuild dropped; listeners fire again
                // with trigger 0. Example: with 270 px columns, going from 1080 to 1920 px moves
                // from 4 to 7 strip tabs.
                if (popupColumnNumber == -1 && getMeasuredWidth() / popupColumnWidth != popupStartPosition) {
                    popupStartPosition = getMeasuredWidth() / popupColumnWidth;
                    refreshTabs();
                    selectTab(selectedPosition, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the popup when this view leaves the window, so it does not stay on screen without
        // its anchor.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //添加tab
    private void addTabAt(@Nullable MtTab tab, int position) {
        // In popup mode tabs at or after popupStartPosition get no view here; the grid adapter
        // draws them instead.
        switch (tabMode) {
            case MODE_FIXED:
            case MODE_SCROLLABLE:
                bindTabView(tab);
                break;
            case MODE_POPUP:
                if (position < popupStartPosition) {
                    bindTabView(tab);
                }
                break;
            default:
                break;
        }
    }

    //将tab和tabView做绑定
    private void bindTabView(@Nullable final MtTab tab) {
        //优先选择自定义view
        if (tab.customView != null) {
            // A custom view takes precedence, and any earlier built-in view link is cleared so
            // getTitleView and the selection loop skip this tab's old view.
            if (tab.getTabView() != null) {
                tab.setTabView(null);
            }
            tab.customView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, so it stays correct after rebuilds;
                    // MtTab does not override equals, so indexOf finds this exact object.
                    selectTab(tabs.indexOf(tab), 1);
                }
            });
            tabContainer.addTab(tab.customView, createTabLayoutParams(tab));
        } else {
            if (tab.getTabView() != null) {
                tab.setTabView(null);
            }
            // A new view is built on every bind, so a rebuild picks up the current padding,
            // colours, background and icon mode.
            MtTabView tabView = new MtTabView(getContext());
            tabView.bindContent(tab.title, tab.icon);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabs.indexOf(tab), 1);
                }
            });
            tab.setTabView(tabView);
            tabContainer.addTab(tabView, createTabLayoutParams(tab));
        }
    }

    /**
     * Fixed mode splits the width by weight, with 1 as the default; for example weights 1, 2 and 1
     * give 25%, 50% and 25%. Scrollable mode uses the tab's own width or tabWidth. Popup mode uses
     * the column width in auto mode and equal weights with a fixed column count; other popup
     * values keep WRAP_CONTENT.
     */
    private LinearLayout.LayoutParams createTabLayoutParams(MtTab tab) {
        //设置tab的布局属性
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

        switch (tabMode) {
            case MODE_FIXED:
                if (tab.getWeight() > 0) {
                    params.width = 0;
                    params.weight = tab.getWeight();
                } else {
                    params.width = 0;
                    params.weight = 1;
                }
                break;
            case MODE_SCROLLABLE:
                if (tab.getWidth() > 0) {
                    params.width = tab.getWidth();
                    params.weight = 0;
                } else {
                    params.width = tabWidth;
                    params.weight = 0;
                }
                break;
            case MODE_POPUP:
                if (popupColumnNumber == -1) {
                    params.width = popupColumnWidth;
                    params.weight = 0;
                } else if(popupColumnNumber > 0){
                    params.width = 0;
                    params.weight = 1;
                }
                break;
            default:
                break;
        }
        return params;
    }

    //tab参数变化时，刷新tab
    private void refreshTabs() {
        // Returns when called before initTabStrip has created the list.
        if (tabs == null) {
            return;
        }
        // The copy is needed because clearTabs empties this.tabs; clearing tabsTemp afterwards
        // touches only the copy.
        ArrayList<MtTab> tabsTemp = new ArrayList<MtTab>();
        tabsTemp.addAll(tabs);
        clearTabs();
        setTabs(tabsTemp);
        tabsTemp.clear();
    }

    //滚动模式下直接修改滚动距离，避免动画滚动
    private void scrollToTab(int tabPosition, int selectedPosition) {
        // Acts only in scrollable mode and only when the selection actually moves.
        if (tabMode != MODE_SCROLLABLE) {
            return;
        }
        if (tabPosition == selectedPosition) {
            return;
        }
        // Strip child indexes equal tab indexes here, because scrollable mode binds every tab.
        View fromView = this.tabContainer.tabStrip.getChildAt(tabPosition);
        View toView = this.tabContainer.tabStrip.getChildAt(selectedPosition);
        int fromWidth = 0, toWidth = 0;
        if (fromView != null) {
            fromWidth = fromView.getWidth();
        }
        if (toView != null) {
            toWidth = toView.getWidth();
        }
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        int[] container = new int[2];
        if (fromView == null || toView == null) {
            return;
        }
        fromView.getLocationOnScreen(fromLocation);
        toView.getLocationOnScreen(toLocation);
        this.getLocationOnScreen(container);
        //目标tab不在可见区域内时，直接滑动
        if (container[0] > toLocation[0] || (container[0] + this.getWidth()) < toLocation[0] + toView.getWidth()) {
            this.scrollBy(toView.getLeft() - fromView.getLeft(), 0);
        }
    }

    //tab容器，在draw中绘制indicator的切换动画和底部线
    private class SlidingTabLayout extends LinearLayout {
        /**
         * Length in milliseconds of the indicator slide.
         */
        private static final long ANIMATION_DURATION = 300;
        private final Paint indicatorPaint;
        private final Paint bottomlinePaint;
        /**
         * Tracks whether the toggle shows the popup; the dismiss listener resets it when the
         * window closes some other way.
         */
        private boolean popupVisible;
        //选中状态
        private int fromPosition;
        private int toPosition;
        /**
         * Captured in startIndicatorAnimation; draw reads their bounds every frame, so it follows
         * layout changes during the slide.
         */
        private View fromView;
        private View toView;
        //动画时间管理
        private ValueAnimator indicatorAnimator;
        /**
         * Runs from 0 to 1 during the animation and scales how far the indicator has moved from
         * the current edges toward the target edges.
         */
        private float animationFraction;
        //左右坐标记录
        private int currentLeft;
        private int targetLeft;
        private int currentRight;
        private int targetRight;

        /**
         * Holds either an INDICATOR_WIDTH code or a pixel width; draw switches on it to choose the
         * indicator width.
         */
        private int indicatorWidthMode;
        //tab的容器
        private LinearLayout tabStrip;
        //右侧弹层按钮
        private ImageView toggleButton;

        /**
         * The edges used on the last draw, -1 before any draw; the bottom line is drawn on either
         * side of them.
         */
        private int indicatorDrawLeft = -1, indicatorDrawRight = -1;

        SlidingTabLayout(Context context) {
            super(context);

            // Without this, LinearLayout skips its own drawing when it has no background, and the
            // overridden draw would never run.
            setWillNotDraw(false);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            //初始化绘制区域
            indicatorPaint = new Paint();
            // These read outer fields, which the outer constructor fills before creating this
            // strip.
            indicatorPaint.setColor(indicatorColor);
            indicatorPaint.setStrokeWidth(indicatorHeight);

            //初始化底部轮廓
            bottomlinePaint = new Paint();
            bottomlinePaint.setColor(bottomlineColor);
            bottomlinePaint.setStrokeWidth(bottomlineHeight);

            //初始化tabtitle数据布局
            tabStrip = new LinearLayout(context);

            //初始化箭头
            toggleButton = new ImageView(context);
            toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
            // Raw pixel values, not density-scaled.
            toggleButton.setPadding(12, 12, 12, 12);
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips between showing and hiding the popup. Opening gives the
                    // window this layout's width, a wrap-content height for -1 or the fixed
                    // popupHeight, anchors it below the strip and then rebinds the grid.
                    if (popupVisible) {
                        popupVisible = false;
                        toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } else {
                        popupVisible = true;
                        toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_show));
                        if (popupWindow != null && !popupWindow.isShowing()) {
                            if (popupHeight == -1) {
                                popupWindow.setWidth(MtTabLayout.this.getWidth());
                                popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                            } else if (popupHeight > 0) {
                                popupWindow.setWidth(MtTabLayout.this.getWidth());
                                popupWindow.setHeight(popupHeight);
                            }
                            popupWindow.showAsDropDown(SlidingTabLayout.this);
                            popupWindow.refresh();
                        }
                    }
                    //其他地方的触发关闭需要同步状态,需要声明PopupWindow.OnDismisslistener监听器,在关闭的时候触发
                }
            });
            // Dismissals that do not come through the toggle, such as a grid click or detaching,
            // reset the arrow through this listener.
            attachDismissListener();
            //初始化布局
            LinearLayout.LayoutParams containerParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            containerParams.weight = 1;
            addView(tabStrip, containerParams);
            LinearLayout.LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            toggleParams.setMargins(0, 0, 6, 0);
            addView(toggleButton, toggleParams);
        }

        /**
         * Works only when the popup already exists; applyTabMode calls it again after creating the
         * popup for popup mode.
         */
        void attachDismissListener() {
            if (popupWindow != null) {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupVisible = false;
                        toggleButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
                    }
                });
            }
        }

        /**
         * Counts strip children only, without the toggle, so in popup mode the count stops at
         * popupStartPosition.
         */
        int getTabCount() {
            return tabStrip.getChildCount();
        }

        ValueAnimator getIndicatorAnimator() {
            return indicatorAnimator;
        }

        void addTab(@Nullable View child, @Nullable LinearLayout.LayoutParams params) {
            tabStrip.addView(child, params);
        }

        /**
         * notifyDataSetChanged makes the grid call getCount and getView again, which picks up new
         * tabs and the new selection.
         */
        void refreshPopup() {
            //更新选中状态后,通知popupwindow刷新当前数据
            if (popupWindow != null) {
                popupWindow.refresh();
            }
        }

        int indexOfTab(@Nullable View child) {
            return tabStrip.indexOfChild(child);
        }

        void removeTab(@Nullable View child) {
            tabStrip.removeView(child);
        }

        void removeAllTabs() {
            tabStrip.removeAllViews();
        }

        void setToggleVisible(boolean visiable) {
            if (visiable) {
                toggleButton.setVisibility(VISIBLE);
            } else {
                toggleButton.setVisibility(GONE);
            }
        }

        /**
         * Only the paint changes here, not the outer indicatorVisible field, so draw still
         * computes the indicator edges and leaves the gap in the bottom line.
         */
        void setIndicatorVisible(boolean visiable) {
            if (visiable) {
                indicatorPaint.setColor(indicatorColor);
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                indicatorPaint.setColor(Color.TRANSPARENT);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        /**
         * The argument is not stored; draw reads the outer indicatorMode directly, so a redraw is
         * enough.
         */
        void setIndicatorMode(int indicatorMode) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        void setIndicatorColor(@ColorInt int indicatorColor) {
            indicatorPaint.setColor(indicatorColor);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        void setIndicatorHeight(int indicatorHeight) {
            indicatorPaint.setStrokeWidth(indicatorHeight);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        /**
         * For the two codes, when a tab after the first is selected, the measured width of its
         * view is stored as a pixel value; a positive argument is stored as is. The animation then
         * restarts, and animateIndicator overwrites this value with the raw code on the next
         * selection.
         */
        void setIndicatorWidth(int indicatorWidth) {
            switch (indicatorWidth) {
                case INDICATOR_WIDTH_WRAP_CONTENT:
                    if (selectedPosition > 0 && selectedPosition < tabs.size() && tabs.get(selectedPosition).getTabView() != null) {
                        this.indicatorWidthMode = tabs.get(selectedPosition).getTabView().getWidth();
                    }
                    break;
                case INDICATOR_WIDTH_MATCH_PARENT:
                    if (selectedPosition > 0 && selectedPosition < tabs.size() && tabs.get(selectedPosition).getTabView() != null) {
                        this.indicatorWidthMode = tabs.get(selectedPosition).getTabView().getContentWidth();
                    }
                    break;
                default:
                    //只有大于0时才使用指定的宽度
                    if (indicatorWidth > 0) {
                        this.indicatorWidthMode = indicatorWidth;
                    }
                    break;
            }
            startIndicatorAnimation();
        }

        /**
         * Created on first use and kept: a 0-to-1 float animation whose frames store the fraction
         * and redraw, and whose end makes the target the new starting position.
         */
        private void createAnimator() {
            indicatorAnimator = new ValueAnimator();
            indicatorAnimator.setFloatValues(0, 1);
            indicatorAnimator.setDuration(ANIMATION_DURATION);
            indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animationFraction = animation.getAnimatedFraction();
                    ViewCompat.postInvalidateOnAnimation(SlidingTabLayout.this);
                }
            });
            indicatorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fromPosition = toPosition;
                }
            });
        }

        //滚动效果值计算
        void animateIndicator(final int from, final int to, int indicatorWidth) {
            // Indexes outside the strip, such as a grid tab in popup mode, leave the indicator
            // where it is.
            if (from < 0 || from >= tabStrip.getChildCount() || to < 0 || to >= tabStrip.getChildCount()) {
                return;
            }
            if (indicatorAnimator == null) {
                createAnimator();
            }

            // end() jumps to the final frame and fires onAnimationEnd, so a new selection during a
            // slide starts from a settled state.
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.end();
            }

            if (indicatorAnimator == null || indicatorAnimator.isRunning()) {
                return;
            }
            fromPosition = from;
            toPosition = to;

            indicatorWidthMode = indicatorWidth;

            startIndicatorAnimation();
        }

        //滚动效果显示
        private void startIndicatorAnimation() {
            // Returns only when both positions are invalid; otherwise one valid end is enough to
            // start, and getChildAt gives null for the other.
            if ((fromPosition < 0 || fromPosition >= tabStrip.getChildCount())
                    && (toPosition < 0 || toPosition >= tabStrip.getChildCount())) {
                return;
            }

            if (indicatorAnimator == null) {
                createAnimator();
            }

            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.end();
            }

            if (indicatorAnimator == null || indicatorAnimator.isRunning()) {
                return;
            }

            fromView = tabStrip.getChildAt(fromPosition);
            toView = tabStrip.getChildAt(toPosition);
            // This also runs on every layout pass; once fromPosition equals toPosition, the replay
            // draws a stationary indicator at the target.
            indicatorAnimator.start();
        }

        @Override
        public void draw(Canvas canvas) {
            // Drawing after super.draw puts the indicator and bottom line on top of the tab views.
            // The early return below also skips the bottom line.
            super.draw(canvas);

            //不显示Indicator，直接返回
            if (!indicatorVisible) {
                return;
            }

            int fromWidth = 0, toWidth = 0;

            //选中和更新的view都是MtTabView的时候，才用设置的indicator的长度
            if ((fromView instanceof MtTabView) && (toView instanceof MtTabView)) {
                switch (indicatorWidthMode) {
                    case INDICATOR_WIDTH_WRAP_CONTENT:
                        fromWidth = fromView == null ? 0 : fromView.getWidth();
                        toWidth = toView == null ? 0 : toView.getWidth();
                        break;
                    case INDICATOR_WIDTH_MATCH_PARENT:
                        fromWidth =
                                fromView == null ? 0 : ((MtTabView) fromView).getContentWidth();
                        toWidth =
                                toView == null ? 0 : ((MtTabView) toView).getContentWidth();
                        break;
                    default:
                        if (indicatorWidthMode > 0) {
                            fromWidth = indicatorWidthMode;
                            toWidth = indicatorWidthMode;
                        }
                        break;
                }
            } else if ((fromView instanceof MtTabView) || (toView instanceof MtTabView)) {
                fromWidth = indicatorWidthMode;
                toWidth = indicatorWidthMode;
            } else {
                if (fromPosition >= 0 && fromPosition < tabs.size() && tabs.get(fromPosition).getIndicatorWidth() > 0) {
                    fromWidth = tabs.get(fromPosition).getIndicatorWidth();
                } else {
                    fromWidth = fromView == null ? 0 : fromView.getWidth();
                }

                if (toPosition >= 0 && toPosition < tabs.size() && tabs.get(toPosition).getIndicatorWidth() > 0) {
                    toWidth = tabs.get(toPosition).getIndicatorWidth();
                } else {
                    toWidth = toView == null ? 0 : toView.getWidth();
                }
            }

            // A narrower indicator is centred under the view. Example: a view at left 100 with
            // width 200 and an indicator width of 80 gives left 160 and right 240; an equal or
            // wider indicator uses the view's own bounds.
            if (fromView != null) {
                if (fromView.getWidth() > fromWidth) {
                    currentLeft = fromView.getLeft() + (fromView.getWidth() - fromWidth) / 2;
                    currentRight = fromView.getRight() - (fromView.getWidth() - fromWidth) / 2;
                } else {
                    currentLeft = fromView.getLeft();
                    currentRight = fromView.getRight();
                }
            }

            if (toView != null) {
                if (toView.getWidth() > toWidth) {
                    targetLeft = toView.getLeft() + (toView.getWidth() - toWidth) / 2;
                    targetRight = toView.getRight() - (toView.getWidth() - toWidth) / 2;
                } else {
                    targetLeft = toView.getLeft();
                    targetRight = toView.getRight();
                }
            }

            // The offsets are unsigned, so the direction comes from comparing positions. Example:
            // current left 160, target left 460, fraction 0.5 gives an offset of 150 and a left
            // edge of 310 when moving right.
            int offsetLeft = (int) (Math.abs(currentLeft - targetLeft) * animationFraction);
            int offsetRight = (int) (Math.abs(currentRight - targetRight) * animationFraction);

            int indicatorLeft, indicatorRight;

            if (toPosition > fromPosition) {
                indicatorLeft = currentLeft + offsetLeft;
                indicatorRight = currentRight + offsetRight;
            } else if (toPosition < fromPosition) {
                indicatorLeft = currentLeft - offsetLeft;
                indicatorRight = currentRight - offsetRight;
            } else {
                indicatorLeft = targetLeft;
                indicatorRight = targetRight;
            }

            indicatorDrawLeft = indicatorLeft;
            indicatorDrawRight = indicatorRight;

            // Draws only with a non-negative left edge and a positive width. The top is this
            // strip's getTop() for TOP mode, or its height minus indicatorHeight.
            if (indicatorDrawLeft >= 0 && indicatorDrawRight > indicatorDrawLeft) {
                float indicatorTop = getHeight() - indicatorHeight;
                switch (indicatorMode) {
                    case INDICATOR_MODE_TOP:
                        indicatorTop = getTop();
                        break;
                    case INDICATOR_MODE_BOTTOM:
                        indicatorTop = getHeight() - indicatorHeight;
                        break;
                    default:
                        break;
                }
                canvas.drawRect(indicatorDrawLeft, indicatorTop, indicatorDrawRight, indicatorTop + indicatorHeight, indicatorPaint);
            }

            if (bottomlineVisible) {
                //在indicator的左右两侧分别绘制底部线
                canvas.drawRect(getLeft(), getBottom() - bottomlineHeight, indicatorDrawLeft, getBottom(), bottomlinePaint);
                canvas.drawRect(indicatorDrawRight, getBottom() - bottomlineHeight, getRight(), getBottom(), bottomlinePaint);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Restarting after layout lets the indicator use the real bounds of tabs that had no
            // size when selectTab first ran.
            startIndicatorAnimation();
        }

    }

    //显示剩余tab的popupwindow
    private class MtTabPopupWindow extends PopupWindow {
        private List<MtTab> popupTabs;
        private GridView grid;
        private MtTabPopupAdapter adapter;

        /**
         * The window neither takes focus nor responds to outside touches, and the grid is its only
         * content.
         */
        private MtTabPopupWindow(Context context) {
            super();
            grid = new GridView(context);
            setFocusable(false);
            setOutsideTouchable(false);
            adapter = new MtTabPopupAdapter();
            grid.setAdapter(adapter);
            setContentView(grid);
            //默认显示当前选中的数据
            if (selectedPosition - popupStartPosition >= 0) {
                grid.setSelection(selectedPosition - popupStartPosition);
            }
        }

        /**
         * 刷新数据
         */
        void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 设置列的个数
         */
        void setNumColumns(int number) {
            // -1 is GridView.AUTO_FIT, so auto mode lets the grid fit as many columns of
            // setColumnWidth as the width allows.
            grid.setNumColumns(number);
        }

        /**
         * 设置每列宽度
         */
        void setColumnWidth(int width) {
            grid.setColumnWidth(width);
        }

        /**
         * 设置弹窗背景
         */
        void setPopupBackground(@Nullable Drawable drawable) {
            this.setBackgroundDrawable(drawable);
        }

        private class MtTabPopupAdapter extends BaseAdapter {

            /**
             * Counts only the tabs from popupStartPosition onward, and none outside popup mode.
             * Example: 10 tabs with a start of 4 give 6 cells.
             */
            public int getCount() {
                if (tabs == null || tabs.size() < popupStartPosition || tabMode != MODE_POPUP) {
                    return 0;
                }
                return tabs.size() - popupStartPosition;
            }

            //返回偏移到弹窗起始位置后的tab
            public Object getItem(int position) {
                int index = (int) getItemId(position);
                if (index >= 0 && index < tabs.size()) {
                    return tabs.get(index);
                } else {
                    return null;
                }
            }

            /**
             * Turns a grid cell into an absolute tab index; for example cell 2 with a start of 4
             * is tab 6.
             */
            public long getItemId(int position) {
                return position + popupStartPosition;
            }

            public View getView(final int position, View convertView, final ViewGroup parent) {
                boolean selected = getItemId(position) == selectedPosition;
                MtTab obj = (MtTab) getItem(position);

                if (obj == null) {
                    return null;
                }

                // Grid tabs lose any tabView link, because cells are reused across positions and
                // must not be treated as belonging to one tab.
                obj.setTabView((MtTabView) null);

                // A reused cell keeps its existing children, and bindContent only adds the ones
                // that are missing and updates text, icon and visibility.
                if (convertView == null) {
                    convertView = new MtTabView(getContext());
                }

                ((MtTabView) convertView).bindContent(obj.getTitle(), obj.getIcon());
                ((MtTabView) convertView).setSelected(selected);

                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Every cell gets the fixed row height regardless of its content.
                lp.height = popupRowHeight;
                convertView.setLayoutParams(lp);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selects by absolute tab index with trigger 1, scrolls the grid to the
                        // cell and closes the window, which in turn resets the toggle through the
                        // dismiss listener.
                        selectTab((int) getItemId(position), 1);
                        grid.requestFocus();
                        grid.setSelection(position);
                        dismiss();
                    }
                });

                return convertView;
            }
        }
    }

    /**
     * Plain tab data: a custom view wins over title and icon, width is used only in scrollable
     * mode, weight only in fixed mode, and indicatorWidth only when both indicator ends are custom
     * views.
     */
    public static class MtTab {
        private CharSequence title;
        private Drawable icon;
        private View customView; //自定义控件
        private Object tag; //标签数据
        /**
         * Set by bindTabView for built-in strip tabs and cleared for custom-view tabs and grid
         * tabs.
         */
        private MtTabView tabView;
        private int width; //单个tab宽度
        private float weight; //tab宽度占比
        private int indicatorWidth; //indicator宽度

        //设置标题
        public void setTitle(@Nullable CharSequence title) {
            this.title = title;
        }

        //设置图标
        public void setIcon(@Nullable Drawable icon) {
            this.icon = icon;
        }

        //获取标题
        public CharSequence getTitle() {
            return title;
        }

        //获取图标
        public Drawable getIcon() {
            return icon;
        }

        //设置单个tab宽度
        public void setWidth(@Dimension int width) {
            this.width = width;
        }

        //获取单个tab宽度
        public int getWidth() {
            return width;
        }

        //设置固定模式下tab所占比
        public void setWeight(float weight) {
            this.weight = weight;
        }

        //获取所占比
        public float getWeight() {
            return weight;
        }

        //设置标签
        public void setTag(@Nullable Object tag) {
            this.tag = tag;
        }

        //获取标签
        public Object getTag() {
            return tag;
        }

        //设置自定义view
        public void setCustomView(@Nullable View customView) {
            this.customView = customView;
        }

        //获取自定义view
        public View getCustomView() {
            return customView;
        }

        //设置indicator宽度
        public void setIndicatorWidth(int indicatorWidth) {
            this.indicatorWidth = indicatorWidth;
        }

        //获取indicator宽度
        public int getIndicatorWidth() {
            return indicatorWidth;
        }

        //提供tabView的set,get方法
        private void setTabView(@Nullable MtTabView tabView) {
            this.tabView = tabView;
        }

        private MtTabView getTabView() {
            return tabView;
        }

        //获取tab的TextView，可以用来动态修改tab的文字
        public TextView getTitleView() {
            // Null for custom-view tabs, grid tabs, tabs not yet bound, and tabs whose title was
            // empty at bind time, since no TextView is created for them.
            if (tabView != null) {
                return tabView.getTitleView();
            }
            return null;
        }

        /**
         * Re-binds the current title and icon into the existing view without rebuilding the strip.
         */
        void refreshTabView() {
            if (tabView != null) {
                tabView.bindContent(title, icon);
            }
        }

    }

    //默认的tab视图，包含文字和图标
    private class MtTabView extends LinearLayout {
        private TextView titleView;
        private ImageView iconView;

        private MtTabView(Context context) {
            super(context);
            // Padding is fixed when the view is created, which is one reason style changes need a
            // full rebuild.
            setPadding(tabPaddingLeft, 0, tabPaddingRight, 0);
        }

        TextView getTitleView() {
            return titleView;
        }

        @Override
        public void setSelected(boolean selected) {
            // Forwards the state to the children without calling super, so the title colour list
            // and the icon react while the container's own selected flag stays unchanged.
            if (titleView != null) {
                titleView.setSelected(selected);
            }
            if (iconView != null) {
                iconView.setSelected(selected);
            }
        }

        void bindContent(CharSequence label, Drawable icon) {
            setGravity(Gravity.CENTER);
            // The title view is created only for a non-empty label, and an existing one is hidden
            // rather than removed when the label becomes empty; the icon is handled the same way.
            if (!TextUtils.isEmpty(label)) {
                if (titleView == null) {
                    titleView = new TextView(getContext());
                    titleView.setSingleLine(true);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setId(UUID.randomUUID().hashCode());
                    titleView.setGravity(Gravity.CENTER);
                }
                titleView.setText(label);
                titleView.setVisibility(View.VISIBLE);
            } else if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }

            if (icon != null) {
                if (iconView == null) {
                    iconView = new ImageView(getContext());
                }
                iconView.setImageDrawable(icon);
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                iconView.setVisibility(View.VISIBLE);
            } else if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }

            // A null tabBackground leaves whatever background the view already has.
            if (tabBackground != null) {
                setBackgroundDrawable(tabBackground);
            }

            if (titleView != null && tabTextColors != null) {
                titleView.setTextColor(tabTextColors);
            }

            LinearLayout.LayoutParams titleParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams iconParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Children are added only once, thanks to the indexOfChild checks, so their order is
            // fixed by iconMode at the first bind; refreshTabs makes new views, so a mode change
            // still takes effect.
            switch (iconMode) {
                case ICON_MODE_TOP:
                    setOrientation(VERTICAL);
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(0, 0, 0, iconInternal);
                        addView(iconView, iconParams);
                    }
                    if (titleView != null && indexOfChild(titleView) < 0) {
                        addView(titleView, titleParams);
                    }
                    break;
                case ICON_MODE_BOTTOM:
                    setOrientation(VERTICAL);
                    if (titleView != null && indexOfChild(titleView) < 0) {
                        addView(titleView, titleParams);
                    }
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(0, iconInternal, 0, 0);
                        addView(iconView, iconParams);
                    }
                    break;
                case ICON_MODE_LEFT:
                    setOrientation(HORIZONTAL);
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(0, 0, iconInternal, 0);
                        addView(iconView, iconParams);
                    }
                    if (titleView != null && indexOfChild(titleView) < 0) {
                        addView(titleView, titleParams);
                    }
                    break;
                case ICON_MODE_RIGHT:
                    setOrientation(HORIZONTAL);
                    if (titleView != null && indexOfChild(titleView) < 0) {
                        addView(titleView, titleParams);
                    }
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(iconInternal, 0, 0, 0);
                        addView(iconView, iconParams);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Returns the larger of the title and icon laid-out widths, not their sum, and 0 before
         * layout.
         */
        int getContentWidth() {
            int width = 0;
            if (titleView != null) {
                width = titleView.getWidth();
            }
            if (iconView != null) {
                width = width > iconView.getWidth() ? width : iconView.getWidth();
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures normally first, then clamps. Example: with min 120 a measured 90 becomes
            // 120, and with max 200 a measured 260 becomes 200.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (tabMinWidth <= 0 && tabMaxWidth <= 0) {
                return;
            }

            // Contradictory limits are ignored completely.
            if (tabMinWidth > 0 && tabMaxWidth > 0 && tabMinWidth > tabMaxWidth) {
                return;
            }

            int width = this.getMeasuredWidth();
            int specMode = MeasureSpec.getMode(widthMeasureSpec);
            if (tabMinWidth > 0 && width < tabMinWidth) {
                width = tabMinWidth;
            }

            if (tabMaxWidth > 0 && width > tabMaxWidth) {
                width = tabMaxWidth;
            }

            if (width <= 0) {
                return;
            }

            switch (iconMode) {
                case ICON_MODE_TOP:
                case ICON_MODE_BOTTOM:
                    if (titleView != null) {
                        if (tabMaxWidth > 0) {
                            titleView.setMaxWidth(tabMaxWidth);
                        }
                        if (tabMinWidth > 0) {
                            titleView.setMinWidth(tabMinWidth);
                        }
                    }
                    break;
                case ICON_MODE_LEFT:
                case ICON_MODE_RIGHT:
                    // Side-by-side layouts take the icon's measured width out of the title limits;
                    // for example max 200 with a 40 px icon caps the title at 160.
                    if (titleView != null) {
                        if (iconView != null && iconView.getMeasuredWidth() > 0) {
                            if (tabMaxWidth > 0) {
                                titleView.setMaxWidth(tabMaxWidth - iconView.getMeasuredWidth());
                            }
                            if (tabMinWidth > 0) {
                                titleView.setMinWidth(tabMinWidth - iconView.getMeasuredWidth());
                            }
                        } else {
                            if (tabMaxWidth > 0) {
                                titleView.setMaxWidth(tabMaxWidth);
                            }
                            if (tabMinWidth > 0) {
                                titleView.setMinWidth(tabMinWidth);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Measures a second time at the clamped width with the original spec mode, so the
            // title limits set above also take effect.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, specMode), heightMeasureSpec);
        }
    }

    //TabLayout切换监听
    public interface MtTabSelectionListener {
        /**
         * position is the tab's index in the full tab list, including grid tabs.
         */
        void onTabSelected(@Nullable MtTab tab, int position);
    }

    public interface MtTabSelectionListener2 {
        /**
         * trigger is 0 for programmatic selection, 1 for a click and 2 for a ViewPager swipe.
         */
        void onTabSelected(@Nullable MtTab tab, int position, int trigger);
    }

    //viewPager 配合使用时切换
    public static class MtViewPagerOnTabSelectedListener implements MtTabSelectionListener {
        /**
         * A weak reference, so this listener does not keep the pager alive.
         */
        private final WeakReference<ViewPager> pagerRef;

        public MtViewPagerOnTabSelectedListener(ViewPager pager) {
            pagerRef = new WeakReference<ViewPager>(pager);
        }

        @Override
        public void onTabSelected(@Nullable MtTab tab, int position) {
            // Nothing happens once the pager has been garbage collected.
            if (pagerRef == null || pagerRef.get() == null) {
                return;
            }
            pagerRef.get().setCurrentItem(position);
        }
    }

    //ViewPager拖动切换页面后同步选中对应的tab
    public static class MtTabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * A weak reference, so the pager does not keep the tab layout alive through this listener.
         */
        private final WeakReference<MtTabLayout> layoutRef;
        private int previousScrollState;
        private int currentScrollState;
        private int pendingPosition = MODE_UNSET_TAB_POSITION;

        public MtTabLayoutOnPageChangeListener(MtTabLayout tabLayout) {
            layoutRef = new WeakReference<MtTabLayout>(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (layoutRef == null || layoutRef.get() == null) {
                return;
            }

            final MtTabLayout mtTabLayout = layoutRef.get();


            // A swipe goes through DRAGGING and then SETTLING before the page is selected; other
            // sequences, such as a setCurrentItem scroll that starts in SETTLING, do not select
            // the tab.
            if (previousScrollState == SCROLL_STATE_DRAGGING && currentScrollState == SCROLL_STATE_SETTLING) {
                mtTabLayout.selectTab(position, 2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Keeps the last two states so that onPageSelected can tell a finished swipe from
            // other page changes.
            previousScrollState = currentScrollState;
            currentScrollState = state;
        }

    };

}
