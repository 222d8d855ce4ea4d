/*
 * Shows a tab strip, an MtTabSelector filling this vertical layout, with a drop-down PopupWindow
 * under it. bindData hands the model to the tab strip and stores one content view per item.
 * showLayer(mode) puts the view at that index into the popup, sizes it to this layout's width and
 * contentHeight, and shows it below the tabs. The popup is dismissed when this view leaves its
 * window.
 */
package com.meituan.android.common.ui.selector;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * help you quickly build your layered style selectors.
 */
public class MtLayeredSelector extends LinearLayout {
    /**
     * Named indexes for showLayer that select the first and second entries of contentViews.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;

    private PopupWindow popupWindow;
    private List<View> contentViews;
    /**
     * Popup height in pixels until setContentHeight changes it.
     */
    private int contentHeight = 400;
    private MtTabSelector tabSelector;

    public MtLayeredSelector(Context context) {
        this(context, null);
    }

    @TargetApi(21)
    public MtLayeredSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public MtLayeredSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtLayeredSelector(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        popupWindow = new PopupWindow();
        popupWindow.setHeight(contentHeight);
        popupWindow.setOutsideTouchable(true);
        this.tabSelector = new MtTabSelector(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(tabSelector, params);
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        popupWindow.setHeight(this.contentHeight);
    }

    public void bindData(MtSelectorModel hotCityModel, List<View> contentViews) {
        // Rejected input keeps the previous binding, including an item count that differs from the
        // view count, such as 3 items with 2 views.
        if (hotCityModel == null || contentViews == null || hotCityModel.data == null || hotCityModel.data.items == null || hotCityModel.data.items.size() != contentViews.size()) {
            return;
        }
        tabSelector.setData(hotCityModel);
        this.contentViews = contentViews;
    }

    public void showLayer(int mode) {
        if (contentViews == null || mode < 0 || mode >= contentViews.size()) {
            return;
        }
        // A null view at a valid index leaves the popup's previous content and width in place.
        if (contentViews.get(mode) != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Width is read at each show, so it follows this layout's current measured size.
            popupWindow.setWidth(getWidth());
            popupWindow.setContentView(contentViews.get(mode));
        }
        if (tabSelector != null) {
            popupWindow.showAsDropDown(tabSelector);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing here keeps the popup from staying open after this view is gone.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
