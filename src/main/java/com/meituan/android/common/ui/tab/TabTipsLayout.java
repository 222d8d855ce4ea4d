/*
 * A horizontally scrolling strip of tabs. readAttributes, run from the constructor, resolves the
 * text colors, the text size and four arrow drawables, and creates the inner LinearLayout.
 * setTabTipsModelList then rebuilds one child per model, either a styled TextView or the model's
 * own view, followed by a trailing spacer. setTabSelected and setTabHighlighted find a tab by its
 * container index and combine the model's selected and highlighted flags to pick one of the four
 * drawables. Click and exposure callbacks report the model with its index.
 */
package com.meituan.android.common.ui.tab;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class TabTipsLayout extends HorizontalScrollView {
    /**
     * Fallback color strings used when the layout attributes leave the colors unset; they are
     * parsed each time a tab is styled.
     */
    private static final String DEFAULT_TEXT_COLOR = "#666666";
    private static final String DEFAULT_SELECTED_TEXT_COLOR = "#06C1AE";

    private Resources resources;
    private LinearLayout tabContainer;
    /**
     * Static, so every instance shares the density read by the most recently constructed one;
     * dpToPx reads it.
     */
    private static float density;
    private float textSize;
    private String textColorDefault;
    private String textColorSelected;
    /**
     * Four arrow drawables keyed by two flags: extend for neither, extendSelect for selected,
     * extendBack for highlighted, extendSelectBack for both. All text tabs share the single
     * instance held in each field.
     */
    private Drawable extendDrawable;
    private Drawable extendSelectDrawable;
    private Drawable extendSelectBackDrawable;
    private Drawable extendBackDrawable;
    private OnTabTipsClickListener clickListener;
    private ExposeMgeListener exposeListener;
    /**
     * The caller's list, kept by reference, so clearTabs empties that list too.
     */
    private List<TabTipsModel> tabModels;
    /**
     * Tab views in model order, without the trailing spacer; rebuilt by populateTabs.
     */
    private List<View> tabViews;

    public TabTipsLayout(Context context) {
        this(context, null);
    }

    public TabTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Has to run here, since it creates tabContainer and tabViews, which the other methods
        // use.
        readAttributes(context, attrs);
    }

    public void setTabClickListener(OnTabTipsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置曝光, 默认为空
     */
    public void setExposeListener(ExposeMgeListener mgeListener) {
        this.exposeListener = mgeListener;
    }

    /**
     * 获取tab model数据对象集合
     */
    public List<TabTipsModel> getTabTipsModelList() {
        // Returns the stored list itself, or null before the first non-empty set.
        return tabModels;
    }
    
    /**
     * 获取Tab 数量
     */
    public int getTabCount() {
        return tabModels != null ? tabModels.size() : 0;
    }
    
    /**
     * 获取刷新tab的View
     */
    public List<View> getViewList() {
        // Holds only tabs built by populateTabs; views added by addTabView or replaceTabView are
        // not in it.
        return tabViews;
    }
    
    /**
     * 清除全部tabs和其相关数据
     */
    public void clearTabs() {
        if (tabModels != null) {
            tabModels.clear();
        }
        if (tabContainer != null) {
            tabContainer.removeAllViews();
        }
        if (tabViews != null) {
            tabViews.clear();
        }
    }

    /**
     * 设置tab model集合
     */
    public void setTabTipsModelList(List<TabTipsModel> tabModels) {
        // A null or empty list is ignored and the current tabs stay; clearTabs empties the strip.
        if (tabModels == null || tabModels.size() == 0) {
            return;
        }
        this.tabModels = tabModels;
        populateTabs();
    }
    
    /**
     * 设置tab model 标记颜色
     */
    public void setTabHighlighted(TabTipsModel tabModel, int index, boolean highlighted) {
        // The range check uses the model count, but the child is looked up in the container, so
        // the two must line up; views inserted with addTabView shift the later children.
        if (tabModel == null || tabModels == null || tabContainer == null || index < 0 || index >= tabModels.size()) {
            return;
        }
        View view = tabContainer.getChildAt(index);
        // Custom tabs are not TextViews, so nothing changes for them, not even the model's flag.
        if (view != null && view instanceof TextView) {
            tabModel.highlighted = highlighted;
            if (highlighted) {
                // Highlighted picks a Back drawable, and the model's selected flag picks the
                // Select variant.
                applyExtendDrawable(tabModel, (TextView) view, tabModel.selected ? extendSelectBackDrawable : extendBackDrawable);
            } else {
                applyExtendDrawable(tabModel, (TextView) view, tabModel.selected ? extendSelectDrawable : extendDrawable);
            }
        }
    }

    /**
     * 设置tab model选中状态 
     */
    public void setTabSelected(TabTipsModel tabModel, int index, boolean isSelected) {
        if (tabModel == null || tabModels == null || tabContainer == null || index < 0 || index >= tabModels.size()) {
            return;
        }
        View view = tabContainer.getChildAt(index);
        if (view != null && view instanceof TextView) {
            final TextView tabNameTv = (TextView) view;
            // The text is reapplied from the model, so changing tabModel.text before this call
            // updates the label.
            tabNameTv.setText(tabModel.text);
            tabModel.selected = isSelected;
            // Color.TRANSPARENT is the fallback passed to ColorUtils for the chosen color string.
            tabNameTv.setTextColor(ColorUtils.parseColorOrDefault(isSelected ? textColorSelected : textColorDefault, Color.TRANSPARENT));
            view.setSelected(isSelected);
            if (isSelected) {
                applyExtendDrawable(tabModel, tabNameTv, tabModel.highlighted ? extendSelectBackDrawable : extendSelectDrawable);
            } else {
                applyExtendDrawable(tabModel, tabNameTv, tabModel.highlighted ? extendBackDrawable : extendDrawable);
            }
        }
    }

    /**
     * 用传入的view替换指定tab
     */
    public void replaceTabView(View viewTab, int index) {
        // An index equal to the model count is accepted; after populateTabs, the child at that
        // index is the trailing spacer.
        if (viewTab == null || tabContainer == null || tabModels == null || index < 0 || index > tabModels.size()) {
            return;
        }
        View originalView = tabContainer.getChildAt(index);
        tabContainer.removeView(originalView);
        tabContainer.addView(viewTab, index);
    }
    
    /**
     * 添加view到tab之前
     */
    public void addTabView(View viewTab, int index) {
        if (viewTab == null || tabContainer == null || tabModels == null || index < 0 || index > tabModels.size()) {
            return;
        }
        // Gives the inserted view the same wrap-content size, 10dp right margin and vertical
        // centering that createCustomTab gives model views.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLp.setMargins(0, 0, dpToPx(10), 0);
        tabLp.gravity = Gravity.CENTER_VERTICAL;
        viewTab.setLayoutParams(tabLp);
        // The view is not added to tabViews, and each later child moves to the next index, away
        // from its model's index.
        tabContainer.addView(viewTab, index);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        resources = getResources();
        density = resources.getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabTipsLayout);
        // getString returns null for an unset attribute, and the fallbacks below replace that
        // null.
        textColorDefault = typedArray.getString(R.styleable.TabTipsLayout_colorTextDefault);
        textColorSelected = typedArray.getString(R.styleable.TabTipsLayout_colorTextSelected);
        extendDrawable = typedArray.getDrawable(R.styleable.TabTipsLayout_drawableExtend);
        extendSelectBackDrawable = typedArray.getDrawable(R.styleable.TabTipsLayout_drawableExtendSelectBack);
        extendSelectDrawable = typedArray.getDrawable(R.styleable.TabTipsLayout_drawableExtendSelect);
        extendBackDrawable = typedArray.getDrawable(R.styleable.TabTipsLayout_drawableExtendBack);
        // Falls back to the commonui_tab_tips_text_size dimension when the attribute is missing.
        textSize = typedArray.getDimension(R.styleable.TabTipsLayout_android_textSize, resources.getDimension(R.dimen.commonui_tab_tips_text_size));
        // Recycled before the fallbacks, which no longer need the TypedArray.
        typedArray.recycle();
        
        textColorDefault = textColorDefault == null ? DEFAULT_TEXT_COLOR : textColorDefault;
        textColorSelected = textColorSelected == null ? DEFAULT_SELECTED_TEXT_COLOR : textColorSelected;
        extendDrawable = extendDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.commonui_tab_tips_extend) : extendDrawable;
        extendBackDrawable = extendBackDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.commonui_tab_tips_extend_back) : extendBackDrawable;
        extendSelectBackDrawable = extendSelectBackDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.commonui_tab_tips_select_extend_back) : extendSelectBackDrawable;
        extendSelectDrawable = extendSelectDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.commonui_tab_tips_select_extend) : extendSelectDrawable;
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.commonui_white));
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the container grow wider than the screen so the scroll view
        // can scroll; the full height lets its vertical gravity center the tabs.
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Example: at density 1.5, each 15dp margin becomes (int) 22.5 = 22 px.
        containerLp.setMargins(dpToPx(15), 0, dpToPx(15), 0);
        tabContainer.setLayoutParams(containerLp);
        tabContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(tabContainer);
        tabViews = new ArrayList<View>();
    }

    private void populateTabs() {
        // Starts from an empty container, so repeated calls replace the tabs rather than appending
        // to them.
        tabContainer.removeAllViews();
        tabViews.clear();
        for (int i = 0; i < tabModels.size(); i++) {
            final TabTipsModel tabModel = tabModels.get(i);
            final View tabView;
            if (tabModel.view != null) {
                tabView = createCustomTab(tabModel);
                tabContainer.addView(tabView);
            } else {
                tabView = createTextTab(tabModel);
                tabContainer.addView(tabView);
            }
            tabViews.add(tabView);
            // Captured on each pass, so a click reports the tab's position at build time. The
            // click listener itself is read at click time, so it may be set after the tabs are
            // built.
            final int index = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onTabClick(tabModel, index);
                    }
                }
            });
            // The exposure listener is read only here, so it must be set before
            // setTabTipsModelList for these tabs to be reported.
            if (exposeListener != null) {
                exposeListener.onExpose(tabContainer, tabView, tabModel, i);
            }
        }
        // Leaves 16dp of empty room after the last tab; the container then holds one more child
        // than there are models.
        if (tabContainer.getChildCount() > 0) {
            Context context = tabContainer.getContext();
            View spaceView = new Space(context);
            spaceView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(16), ViewGroup.LayoutParams.MATCH_PARENT));
            tabContainer.addView(spaceView);
        }
    }

    private View createCustomTab(TabTipsModel tabModel) {
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLp.setMargins(0, 0, dpToPx(10), 0);
        tabLp.gravity = Gravity.CENTER_VERTICAL;
        // Overwrites any layout params the caller set on the view. The view must not already have
        // a parent, or addView throws.
        tabModel.view.setLayoutParams(tabLp);
        return tabModel.view;
    }

    private  TextView createTextTab(TabTipsModel tabModel) {
        final TextView tabTextView = new TextView(getContext());
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A fixed 83dp by 32dp cell; longer labels are kept to one line and cut off with an
        // ellipsis.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(dpToPx(83), dpToPx(32));
        tabLp.setMargins(0, 0, dpToPx(10), 0);
        tabTextView.setLayoutParams(tabLp);
        tabTextView.setSingleLine();
        tabTextView.setEllipsize(TextUtils.TruncateAt.END);
        tabTextView.setTextColor(ColorUtils.parseColorOrDefault(textColorDefault, Color.TRANSPARENT));
        tabTextView.setText(tabModel.text);
        tabTextView.setGravity(Gravity.CENTER);
        tabTextView.setBackgroundResource(R.drawable.commonui_tab_tips_textview_bg);
        tabTextView.setCompoundDrawablePadding(dpToPx(4));
        tabTextView.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        // New tabs start with the plain arrow, whatever the model's selected or highlighted flags
        // say, until setTabSelected or setTabHighlighted runs.
        applyExtendDrawable(tabModel, tabTextView, extendDrawable);
        return tabTextView;
    }

    private void applyExtendDrawable(TabTipsModel tabModel, TextView view, Drawable extendDrawable) {
        if (tabModel.hasExtend) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // 6dp by 4dp; the shared instance gets the same bounds on every call.
            extendDrawable.setBounds(0, 0, dpToPx(6), dpToPx(4));
            view.setCompoundDrawables(null, null, extendDrawable, null);
        } else {
            // Tabs without hasExtend lose any drawable left from an earlier call.
            view.setCompoundDrawables(null, null, null, null);
        }
    }

    private int dpToPx(int dp) {
        // Truncates toward zero: 10dp at density 2.75 gives (int) 27.5 = 27 px.
        return  (int) (dp * density);
    }

    public interface OnTabTipsClickListener {
        public void onTabClick(TabTipsModel tabModel, int index);
    }

    /**
     * tab 曝光回调
     */
    public interface ExposeMgeListener {
        /**
         * @param parent {@link #tabContainer} 的实例
         * @param view {@link #tabContainer} 中加入的 view 元素
         * @param model tab 的数据
         * @param index tab 在加入 {@link #tabContainer} 中的位置
         */
        public void onExpose(ViewGroup parent, View view, TabTipsModel model, int index);
    }

    /**
     * Tab data: a non-null view means a custom tab used as given; otherwise text and hasExtend
     * build a TextView. selected and highlighted are updated by the two setter methods above.
     */
    public static class TabTipsModel {
        public String text;
        public View view;
        public boolean hasExtend;
        public boolean selected;
        public boolean marked;
        public boolean highlighted;
        /** 
         * 用于协助识别tab的tag
         */
        public Object tag;

        public TabTipsModel(String text, boolean has_extend) {
            this.text = text;
            this.hasExtend = has_extend;
        }

        public TabTipsModel(@Nullable View view) {
            this.view = view;
        }
    }
}
