/*
 * Declares a chainable control surface for a customized support ActionBar: every setter returns
 * the holder, so calls can be chained. The first group forwards stock ActionBar settings. The
 * second group shows, hides and styles the custom widgets (location, search box, address title and
 * a two-tab switcher) and attaches listeners to them. WidgetMark values pick the widget in the
 * three listener setters, and OnDoubleTabSelectedListener reports tab selection. In
 * ActionBarHolderImpl, showing the search box, address title or double tab removes the other two,
 * while the location widget can appear beside any of them.
 */
package com.meituan.android.common.ui.actionbar;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;

/**
 * ActionBarHolder
 * 自定义ActionBar控制接口
 */
public interface ActionBarHolder {
    /**
     * Integer keys passed as widgetMark to setViewTouchListener, setViewClickListener and
     * setViewLongClickListener. ActionBarHolderImpl ignores any other value, and the double tab
     * has no key, so its tabs cannot get these listeners.
     */
    class WidgetMark {
        /** 控件标识 */
        public static final int LOCATION = 1;
        /**
         * ActionBarHolderImpl matches these only by equality in switch cases, so the gap from
         * LOCATION carries no meaning there.
         */
        public static final int SEARCH_BOX = 101;
        public static final int ADDRESS_TITLE = 102;
    }

    /**
     * Callback set through setDoubleTabSelectedListener. ActionBarHolderImpl calls it from
     * selectDoubleTab on every selection, from taps and from code alike, including when the
     * already selected tab is chosen again.
     */
    public interface OnDoubleTabSelectedListener {
        /**
         * index is 0 for the first tab and 1 for the second; selectDoubleTab ignores other values
         * without calling back.
         */
        public void onDoubleTabSelected(int index);
    }

    // Provided from ActionBar
    /**
     * 设置ActionBar背景图片
     */
    public ActionBarHolder setBackgroundDrawable(Drawable d);
    /**
     * 设置ActionBar图标
     */
    public ActionBarHolder setIcon(Drawable icon);
    /**
     * 设置ActionBar Logo图标
     */
    public ActionBarHolder setLogo(Drawable logo);
    /**
     * 设置ActionBar标题
     */
    public ActionBarHolder setTitle(CharSequence title);
    /**
     * 设置返回键是否显示返回箭头
     */
    public ActionBarHolder setDisplayHomeAsUpEnabled(boolean b);
    /**
     * 是否显示标题
     */
    public ActionBarHolder setDisplayShowTitleEnabled(boolean b);
    /**
     * 是否显示返回键
     */
    public ActionBarHolder setDisplayShowHomeEnabled(boolean b);
    /**
     * 是否使用Logo
     */
    public ActionBarHolder setDisplayUseLogoEnabled(boolean b);
    /**
     * 是否隐藏 ActionBar
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActionBarHolder setHideOnContentScrollEnabled(boolean b);

    // Customized region
    /**
     * 设置定位和坐标显示控件可见
     */
    public ActionBarHolder setLocationVisible(boolean b);
    /**
     * 设置搜索框显示可见
     */
    public ActionBarHolder setSearchBoxVisible(boolean b);
    /**
     * 设置地址标题显示可见
     */
    public ActionBarHolder setAddressTitleVisible(boolean b);
    /**
     * 设置DoubleTab显示可见
     */
    public ActionBarHolder setDoubleTabVisible(boolean b);
    /**
     * 设置自定义View是否可用
     */
    public ActionBarHolder setCustomViewEnabled(boolean b);

    /**
     * 设置定位图标
     */
    public ActionBarHolder setLocationIcon(Drawable icon);
    /**
     * 设置定位文本显示
     */
    public ActionBarHolder setLocationText(CharSequence text);
    /**
     * 设置定位文本颜色
     */
    public ActionBarHolder setLocationTextColor(int color);

    /**
     * 设置搜索框背景
     */
    public ActionBarHolder setSearchBoxBackground(Drawable drawable);
    /**
     * 设置搜索框显示图标
     */
    public ActionBarHolder setSearchIcon(Drawable drawable);
    /**
     * 设置搜索框显示文字
     */
    public ActionBarHolder setSearchText(CharSequence text);
    /**
     * 设置搜索框显示文字颜色
     */
    public ActionBarHolder setSearchTextColor(int color);

    /**
     * 设置地址标题图标
     */
    public ActionBarHolder setAddressIcon(Drawable drawable);
    /**
     * 设置地址标题显示文字
     */
    public ActionBarHolder setAddressText(CharSequence text);
    /**
     * 设置地址标题显示文字颜色
     */
    public ActionBarHolder setAddressTextColor(int color);

    /**
     * 设置DoubleTab显示底色
     * @param normal 默认显示颜色
     * @param focus 选中显示颜色
     */
    public ActionBarHolder setDoubleTabUnderlineColors(int normal, int focus);
    /**
     * 设置DoubleTab显示标题
     * @param title1 第一个Tab标题
     * @param title2 第二个Tab标题
     */
    public ActionBarHolder setDoubleTabTexts(CharSequence title1, CharSequence title2);
    /**
     * 设置DoubleTab文字颜色
     * @param normal 默认字体颜色
     * @param focus 被选中字体颜色
     */
    public ActionBarHolder setDoubleTabTextColors(int normal, int focus);
    /**
     * 设置选中的Tab
     * @param index Tab索引：0 第一个，1 第二个
     */
    public ActionBarHolder selectDoubleTab(int index);

    /**
     * 设置View触摸监听器
     * @param listener 触摸监听器
     * @param widgetMark 控件标识
     */
    public ActionBarHolder setViewTouchListener(View.OnTouchListener listener, int widgetMark);
    /**
     * 设置View点击监听器
     */
    public ActionBarHolder setViewClickListener(View.OnClickListener listener, int widgetMark);
    /**
     * 设置View长按监听器
     */
    public ActionBarHolder setViewLongClickListener(View.OnLongClickListener listener, int widgetMark);
    /**
     * 设置DoubleTab选中监听器
     */
    public ActionBarHolder setDoubleTabSelectedListener(OnDoubleTabSelectedListener listener);
}
