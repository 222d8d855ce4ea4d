package com.meituan.android.common.ui.commonmenu.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * What a popup menu shows: an optional title, its items (each a title with an optional icon) and
 * an optional special item under them.
 */
public class PopupMenuData {
    public String topTitle;
    public String specialItem;
    public List<PopupMenuListItemModel> list;

    public static class PopupMenuListItemModel {
        public Drawable drawable;
        public String title;
    }
}
