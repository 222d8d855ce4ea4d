package com.meituan.android.common.ui.bottomsheets.model;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * What a bottom sheet shows: its title and its items, each a name with an optional icon.
 */
public class BottomSheetData {
    public String title;
    public List<BottomSheetListItemModel> list;

    public static class BottomSheetListItemModel {
        public Drawable drawable;
        public String name;
    }
}
