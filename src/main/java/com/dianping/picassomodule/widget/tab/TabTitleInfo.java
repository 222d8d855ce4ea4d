package com.dianping.picassomodule.widget.tab;

import java.util.List;

/**
 * A text tab row's titles and look: spacing and padding in dp, text colors as "#RRGGBB", text
 * sizes in sp, text styles as Typeface styles, item size in dp (a zero width shares the row). The
 * page's props fill it by field name (JSON).
 */
public class TabTitleInfo {
    private List<String> titles;
    private List<?> tabs;
    private float itemSpacing;
    private float leftPadding;
    private float rightPadding;
    private String textColor;
    private String selectedTextColor;
    private int textSize;
    private int selectedTextSize;
    private int textStyle;
    private int selectedTextStyle;
    private float itemWidth;
    private float itemHeight;

    public List<String> getTitles() { return titles; }
    public List<?> getTabs() { return tabs; }
    public float getItemSpacing() { return itemSpacing; }
    public float getLeftPadding() { return leftPadding; }
    public float getRightPadding() { return rightPadding; }
    public String getTextColor() { return textColor; }
    public String getSelectedTextColor() { return selectedTextColor; }
    public int getTextSize() { return textSize; }
    public int getSelectedTextSize() { return selectedTextSize; }
    public int getTextStyle() { return textStyle; }
    public int getSelectedTextStyle() { return selectedTextStyle; }
    public float getItemWidth() { return itemWidth; }
    public float getItemHeight() { return itemHeight; }
}
