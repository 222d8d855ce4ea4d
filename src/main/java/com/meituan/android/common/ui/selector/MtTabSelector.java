/*
 * Lays out one equal-width tab per string in the model's items, each tab an inner view holding a
 * single-line label followed by an arrow icon, with optional 1-pixel divider views between
 * neighbouring tabs. setData stores the model and builds the tabs. The three divider setters each
 * store their value and rebuild every tab from the stored model, so they change nothing on screen
 * until a model is set. A click on a tab goes through setSelectedTab, which marks the matching
 * child selected, flipping its arrow up, and reports the index to the model's itemClickListener
 * with type 0.
 */
package com.meituan.android.common.ui.selector;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Horizontal row of equal-width tabs built from data.data.items, each a label with an arrow
 * icon. selectedTab stays NO_SELECTED_TAB until setSelectedTab accepts an index.
 */
public class MtTabSelector extends LinearLayout {

    /**
     * Shared by every tab: bind reads its text size, background and text color and writes defaults
     * back into it, and the click handlers read its items list.
     */
    private MtSelectorModel data;
    public static final int NO_SELECTED_TAB = -1;
    /**
     * When true, dividers sit between tabs, so the tab for index i is child 2i rather than child
     * i.
     */
    private boolean tabSplitVisible;
    /**
     * Divider height in pixels; a value of zero or less is replaced by 15 the first time a divider
     * is built, and that 15 is kept in this field for later rebuilds.
     */
    private int tabSplitHeight;
    private int tabSplitColor;

    /**
     * An index into the model's items, not into the child views, which also include dividers.
     */
    private int selectedTab = NO_SELECTED_TAB;

    /**
     * The one- and two-argument constructors delegate here; the four-argument constructor repeats
     * the same orientation and gravity settings.
     */
    public MtTabSelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL); // 设置子控件垂直居中
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MtTabSelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL); // 设置子控件垂直居中
    }

    public MtTabSelector(Context context) {
        this(context, null);
    }

    public MtTabSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null model, null inner data or null items is ignored and the current tabs and model
     * stay as they were. Otherwise all tab views are rebuilt from the new names.
     */
    public void setData(@Nullable MtSelectorModel data) {
        // A tab selector's names are its model's items (MtLayeredSelector gives one content view per
        // item).
        if (data == null || data.data == null || data.data.items == null) {
            return;
        }
        // Stored before building because addTabView and its click handlers read this.data rather
        // than the argument.
        this.data = data;
        setTabsData(this.data.data.items);
    }

    public MtSelectorModel getData() {
        return data;
    }

    private void setTabsData(@Nullable List<String> tabNames) {
        // Clearing first makes repeated calls replace the tabs instead of appending to them;
        // dividers are removed along with the tabs.
        this.removeAllViews();
        for (int i = 0; i < tabNames.size(); i++) {
            addTabView(tabNames.get(i), i);
        }
    }

    /**
     * 设置 Tab 之间的间隔线是否显示
     */
    void setTabSplitVisible(boolean tabSplitVisible) {
        this.tabSplitVisible = tabSplitVisible;
        // Rebuilding is the only way the new setting reaches existing tabs, since dividers are
        // created only while tabs are added; the same holds for the height and color setters
        // below.
        refreshTabs();
    }

    boolean getTabSplitVisible() {
        return this.tabSplitVisible;
    }

    void setTabSplitHeight(int tabSplitHeight) {
        this.tabSplitHeight = tabSplitHeight;
        refreshTabs();
    }

    int getTabSplitHeight() {
        return this.tabSplitHeight;
    }

    void setTabSplitColor(int tabSplitColor) {
        this.tabSplitColor = tabSplitColor;
        refreshTabs();
    }

    int getTabSplitColor() {
        return this.tabSplitColor;
    }

    /**
     * 设置选中的Tab标签
     */
    public void setSelectedTab(int index) {
        // Negative indexes are ignored, leaving both the selection and the listener untouched.
        if (index < 0 || index > this.getChildCount()) {
            return;
        }
        selectedTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != null) {
                // With dividers the children alternate tab, line, tab, so index k maps to child
                // 2k: three tabs give children 0 to 4, and index 2 is child 4. Every other child
                // is deselected, which also turns its arrow back down.
                getChildAt(i).setSelected(i == (tabSplitVisible ? selectedTab * 2 : selectedTab));
            }
        }
        // Expects a model stored by setData; the listener always receives 0 as the type and the
        // tab index as the code.
        if (data.itemClickListener != null) {
            data.itemClickListener.onItemSelected(0, index);
        }
    }

    private void addTabView(@Nullable String tabName, int index) {
        if (data == null || data.data == null || data.data.items == null) {
            return;
        }

        MtLayeredSelectorTabView tabView = new MtLayeredSelectorTabView(getContext());
        tabView.bind(tabName);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up by name at click time, so when names repeat, every tab
                // with that name selects the index of its first occurrence.
                setSelectedTab(data.data.items.indexOf(tabName));
            }
        });
        addView(tabView, createTabParams(tabName));

        // 创建分隔控件
        if (tabSplitVisible && index < (data.data.items.size() - 1)) {
            View splitLine = new View(getContext());
            // 线的默认高度
            if (tabSplitHeight <= 0) {
                tabSplitHeight = 15;
            }
            // One pixel wide; it is vertically centered by this layout's CENTER_VERTICAL gravity.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, tabSplitHeight);
            splitLine.setLayoutParams(params);
            try {
                // Any exception while coloring is swallowed and the line is still added without
                // that color.
                splitLine.setBackgroundColor(tabSplitColor);
            } catch (Exception e) {
                // 忽略设置颜色时的异常
            }
            addView(splitLine, params);
        }
    }

    private
    @NonNull
    LayoutParams createTabParams(String tabName) {
        int widthPixel;
        //0 即可，不需要wrap_content
        widthPixel = 0;

        // A width of 0 with weight 1 gives every tab an equal share of the width left after the
        // dividers: three tabs in 302 pixels with two 1-pixel dividers get 100 pixels each.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.width = widthPixel;
        params.weight = 1;
        return params;
    }

    /**
     * 恢复 标签 初始显示状态并 重新设置标签属性
     */
    private void refreshTabs() {
        if (data == null || data.data == null || data.data.items == null) {
            return;
        }

        // The rebuild iterates a separate copy of the names, and clearing that copy afterwards
        // leaves the model's own items list unchanged.
        List<String> tabs = new ArrayList<>();
        // 浅拷贝
        tabs.addAll(data.data.items);
        this.removeAllViews();
        setTabsData(tabs);
        tabs.clear();
    }

    /**
     * tab custom view
     */
    private class MtLayeredSelectorTabView extends LinearLayout {

        private TextView label;
        private ImageView icon;

        private MtLayeredSelectorTabView(Context context) {
            super(context);
        }

        @Override
        public void setSelected(boolean selected) {
            // The label's selected state drives its color-state-list text color, and the arrow
            // switches to the up drawable when selected and to the down drawable otherwise.
            super.setSelected(selected);
            if (label != null) {
                label.setSelected(selected);
            }
            if (selected) {
                icon.setBackgroundResource(R.drawable.commonui_layeredselector_tab_icon_up);
            } else {
                icon.setBackgroundResource(R.drawable.commonui_layeredselector_tab_icon_down);
            }
        }

        void bind(@Nullable CharSequence tabName) {
            setGravity(Gravity.CENTER);
            // Without a model the tab stays empty; the gravity is set before this check, so it
            // applies either way.
            if (data == null) {
                return;
            }
            // The label and icon are created once and reused, so a second bind only updates the
            // text and styling.
            if (label == null) {
                label = new TextView(getContext());
                label.setSingleLine(true);
                label.setEllipsize(TextUtils.TruncateAt.END);
                // Gives the label a generated id taken from a random UUID's hash.
                label.setId(UUID.randomUUID().hashCode());
                label.setGravity(Gravity.CENTER);
            }
            label.setText(tabName);
            label.setVisibility(View.VISIBLE);

            if (icon == null) {
                icon = new ImageView(getContext());
            }
            icon.setBackgroundResource(R.drawable.commonui_layeredselector_tab_icon_down);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setVisibility(View.VISIBLE);

            // A non-positive model size falls back to a dimension resource applied in raw pixels;
            // a positive size goes through setTextSize's default unit, scaled pixels.
            if (data.textSize <= 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.commonui_text_size_h5));
            } else {
                label.setTextSize(data.textSize);
            }

            // This default resource, and the default color list below, are written into the shared
            // model, so later tabs and rebuilds reuse them.
            if (data.backgroundRes <= 0) {
                data.backgroundRes = R.drawable.commonui_gridselector_item_background;
            }
            // mutate gives this tab a drawable whose state is not shared with others loaded from
            // the same resource, so each tab keeps its own pressed and selected background.
            setBackground(ContextCompat.getDrawable(getContext(), data.backgroundRes).mutate());

            if (data.textColor == null) {
                data.textColor = ContextCompat.getColorStateList(getContext(), R.color.commonui_tab_text_selecter_color_default);
            }
            label.setTextColor(data.textColor);
            android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            android.widget.LinearLayout.LayoutParams iconParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            setOrientation(LinearLayout.HORIZONTAL);
            // Adding only views that are not yet children stops a rebind from adding the label or
            // icon twice; the label goes first, so the arrow sits to its right with an 8-pixel
            // left margin.
            if (label != null && indexOfChild(label) < 0) {
                addView(label, labelParams);
            }
            if (icon != null && indexOfChild(icon) < 0) {
                iconParams.setMargins(8, 0, 0, 0);
                addView(icon, iconParams);
            }
        }
    }
}
