/*
 * Builds and styles a row of text tabs from a list of strings, each tab a centered LinearLayout
 * holding one single-line TextView. applyTitleInfo reads sizes, paddings, colors and text styles
 * from a TabTitleInfo into fields and moves every built holder to a reuse list. createView takes
 * holders from that list first or builds new ones, and records each in activeHolders. selectTab
 * and the setTabText methods restyle the holders in activeHolders, while adjustItemWidths resizes
 * them when tabs share the screen width. Call applyTitleInfo before createView, since createView
 * reads the sizes and colors it sets.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassomodule.utils.DMUtil;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TextTabAdapter extends BaseTabAdapter<String> {

    private static final String defaultTextColor = "#333333";
    private static final String defaultSelectedTextColor = "#FF6633";
    private static final String accentColor = "#06C1AE";
    private static final int defaultTextSize = 14;

    /**
     * Converts the dp spacing and paddings to pixels but leaves item sizes, colors and text sizes
     * at their zero or null defaults until applyTitleInfo sets them; applyTitleInfo also replaces
     * these three pixel values.
     */
    @Deprecated
    public TextTabAdapter(Context context, List<String> list, int itemSpacing, int leftPadding,
                          int rightPadding) {
        super(list);
        this.context = context;
        this.itemSpacing = ViewUtils.dpToPx(context, itemSpacing);
        this.leftPadding = ViewUtils.dpToPx(context, leftPadding);
        this.rightPadding = ViewUtils.dpToPx(context, rightPadding);
    }

    private String getDefaultSelectedTextColor() {
      return defaultSelectedTextColor;
    }

    /**
     * Ties a tab's container and TextView to a position that is rewritten on every reuse and read
     * only when the tab is clicked, so a reused holder selects its current position.
     */
    private class ItemViewHolder {
        LinearLayout container;
        TextView textView;
        int position;
    }

    private Context context;

    private int itemWidth;
    private int itemHeight;
    private int itemSpacing;
    private int leftPadding;
    private int rightPadding;
    /**
     * Starts true; applyTitleInfo sets it by whether a fixed item width was given, and
     * adjustItemWidths does nothing while it is false.
     */
    private boolean equalWidth = true;

    private String normalTextColor;
    private String selectedTextColor;
    private int normalTextSize;
    private int selectedTextSize;
    private int normalTextStyle;
    private int selectedTextStyle;

    /**
     * Holders in the order createView handed them out; selectTab and adjustItemWidths index this
     * list, so an index matches a tab position only when createView ran for positions 0, 1, 2 and
     * so on in order.
     */
    private List<ItemViewHolder> activeHolders = new ArrayList();
    /**
     * Holders released by applyTitleInfo, taken back oldest first by createView.
     */
    private List<ItemViewHolder> recycledHolders = new ArrayList<>();

    private static ColorStateList createTextColor(String normalColor, String selectedColor) {
        // ColorStateList uses the first spec the view's state matches, so the empty spec must come
        // last as the fallback; selected and pressed both show the selected color.
        final int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[0]};
        return new ColorStateList(states, new int[]{DMUtil.parseColor(selectedColor), DMUtil.parseColor(selectedColor), DMUtil.parseColor(normalColor)});
    }

    private void applyTextStyle(TextView view, boolean selected) {
        // Rebuilt from the fields on every call, so colors changed by setTabTextColors or
        // applyTitleInfo reach a tab the next time it is styled.
        view.setTextColor(createTextColor(normalTextColor, selectedTextColor));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
        view.setTypeface(Typeface.DEFAULT, selected ? selectedTextStyle : normalTextStyle);
    }

    @Override
    public View createView(int position) {
        final ItemViewHolder vh;
        if (recycledHolders.size() > 0) {
            // A reused holder keeps its TextView's single-line, ellipsis and gravity settings;
            // only layout, text, style and listener are reset below.
            vh = recycledHolders.remove(0);
        } else {
            vh = new ItemViewHolder();
            LinearLayout container = new LinearLayout(context);
            TextView text = new TextView(context);
            text.setMaxLines(1);
            text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            text.setGravity(Gravity.CENTER);
            container.addView(text);
            vh.textView = text;
            vh.container = container;
        }
        vh.container.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        vh.container.setLayoutParams(lp);
        vh.textView.setText(dataList.get(position));
        applyTextStyle(vh.textView, false);
        // Each call appends, even for a position already shown, so activeHolders grows by one per
        // call.
        activeHolders.add(vh);

        vh.position = position;
        vh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(vh.position, TabSelectReason.USER_CLICK);
            }
        });

        return vh.container;
    }

    @Override
    public void selectTab(int position, TabSelectReason reason) {
        // The bounds check uses activeHolders, not the data list, so selecting a tab before its
        // view is created throws.
        if (position < 0 || position >= activeHolders.size()) {
            throw new IllegalArgumentException("index out of range");
        }

        for (int i = 0; i < activeHolders.size(); ++i) {
            TextView tv = activeHolders.get(i).textView;
            if (i == position) {
                // ViewGroup passes setSelected down to its children, so the TextView enters the
                // selected state that its ColorStateList reads.
                activeHolders.get(i).container.setSelected(true);
                applyTextStyle(tv, true);
            } else {
                activeHolders.get(i).container.setSelected(false);
                applyTextStyle(tv, false);
            }
        }
    }

    public void setTabTextColors(String normal, String selected) {
        if (TextUtils.isEmpty(normal)) {
            normal = "#333333";
        }
        if (TextUtils.isEmpty(selected)) {
            selected = getDefaultSelectedTextColor();
        }
        // These colors are stored, so the next createView or selectTab applies them again
        // from the normalTextColor and selectedTextColor fields.
        normalTextColor = normal;
        selectedTextColor = selected;
        for (ItemViewHolder holder : activeHolders) {
            holder.textView.setTextColor(createTextColor(normal, selected));
        }
    }

    public void setTabTextSize(int textSize) {
        // Zero falls back to 14 sp; setting both fields to one size means selection no longer
        // changes the text size, only its style and color.
        if (textSize == 0) textSize = 14;
        normalTextSize = textSize;
        selectedTextSize = textSize;
        for (ItemViewHolder holder : activeHolders) {
            // setTextSize(int) uses sp units. This size is stored as well, so applyTextStyle
            // keeps it later.
            holder.textView.setTextSize(textSize);
        }
    }

    public void adjustItemWidths(List<Integer> indexes) {
        if (equalWidth && indexes.size() > 0) {
            // Example: screen 1080 px, spacing 20 px, 4 indexes and paddings of 30 px each give
            // (1080 - 60 - 30 - 30) / 4 = 240 px; integer division drops any remainder pixels.
            int averageWidth = (ViewUtils.getScreenWidth(context) - itemSpacing * (indexes.size() - 1) - leftPadding - rightPadding)/indexes.size();
            for (int index : indexes) {
                // Indexes past the created holders are skipped; indexes must not be negative,
                // since get is called for them.
                if (activeHolders.size() > index) {
                    ItemViewHolder holder = activeHolders.get(index);
                    final ViewGroup vg = holder.container;
                    ViewGroup.LayoutParams lp = vg.getLayoutParams();
                    // setLayoutParams requests a new layout, so it is skipped when the width
                    // already matches.
                    if (lp.width != averageWidth) {
                        lp.width = averageWidth;
                        vg.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    public void applyTitleInfo(TabTitleInfo info) {
        if (info == null) return;
        setDataList(info.getTitles());
        // All current holders become reusable, so the next createView calls pick them up in their
        // old order instead of building new views.
        recycledHolders.addAll(activeHolders);
        activeHolders.clear();

        itemSpacing = ViewUtils.dpToPx(context, info.getItemSpacing());
        rightPadding = ViewUtils.dpToPx(context, info.getRightPadding());
        leftPadding = ViewUtils.dpToPx(context, info.getLeftPadding());

        // Only values starting with '#' are accepted here, a stricter test than the empty check in
        // setTabTextColors.
        if (info.getTextColor() != null && info.getTextColor().startsWith("#")) {
            normalTextColor = info.getTextColor();
        } else {
            normalTextColor = defaultTextColor;
        }

        if (info.getSelectedTextColor() != null && info.getSelectedTextColor().startsWith("#")) {
            selectedTextColor = info.getSelectedTextColor();
        } else {
            selectedTextColor = getDefaultSelectedTextColor();
        }

        normalTextSize = info.getTextSize() == 0 ? defaultTextSize : info.getTextSize();
        // An unset selected size follows the normal size, so info sizes of 0 and 0 give 14 for
        // both.
        selectedTextSize = info.getSelectedTextSize() == 0 ? normalTextSize : info.getSelectedTextSize();
        normalTextStyle = info.getTextStyle() == 0 ? Typeface.NORMAL : info.getTextStyle();
        selectedTextStyle = info.getSelectedTextStyle() == 0 ? Typeface.NORMAL : info.getSelectedTextStyle();

        // An unset height falls back to 45 dp before conversion to pixels.
        itemHeight = ViewUtils.dpToPx(context, info.getItemHeight() == 0 ? 45.0F : info.getItemHeight());
        itemWidth = ViewUtils.dpToPx(context, info.getItemWidth());
        // a zero width means the tabs share the screen width equally
        if (itemWidth == 0) {
            equalWidth = true;
            int count = getCount();
            // The tab list size, when present, takes precedence over getCount.
            if (info.getTabs() != null) {
                count = info.getTabs().size();
            }
            if (count > 0) {
                // Example: screen 1080 px, no spacing or padding and 3 tabs give 360 px each; with
                // no tabs itemWidth stays 0.
                itemWidth = (ViewUtils.getScreenWidth(context) - itemSpacing * (count - 1) - leftPadding - rightPadding)/count;
            }
        } else {
            // A fixed width turns off adjustItemWidths.
            equalWidth = false;
        }
    }

    /**
     * Unlike applyTitleInfo, a null info throws NullPointerException here; sizes and colors stay
     * unset until applyTitleInfo is called.
     */
    public TextTabAdapter(Context context, TabTitleInfo info) {
        super(info.getTitles());
        this.context = context;
    }
}
