/*
 * Holds an adapter's data list and answers its count, item, id and view-type queries, turning each
 * item's style into the int view type that MtListItem defines. obtainItemView reuses a recycled
 * row only when its style matches the item at that position. setItems must run before any other
 * method, because the list field starts out null.
 */
package com.meituan.android.common.ui.listview;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类帮助管理Adapter的内容。
 *
 * 一些通用函数抽出此类
 */
public class MtListAdapterCompat {
    /**
     * 数据列表对象
     */
    private List<MtListItemDataInterface> items;

    /**
     * @return 列表的长度
     */
    public int getCount() {
        return items.size();
    }

    /**
     * 设置列表数据，传递null即可清空
     *
     * @param items 数据列表
     */
    public void setItems(List<MtListItemDataInterface> items) {
        // Passing null installs a new empty list, so getCount then returns 0.
        if (items == null) {
            this.items = new ArrayList<MtListItemDataInterface>();
        } else {
            // The given list is kept by reference, not copied.
            this.items = items;
        }
    }

    /**
     * 获得View对应的类型
     * @param position 位置
     * @return 类型对应的整数
     */
    public int getViewType(int position) {
        // Positions past the end report type 0, the ONELINE value, which matches the ONELINE row
        // that obtainItemView builds for them.
        if (position >= items.size()) {
            return 0;
        }
        return MtListItem.toStyleValue(items.get(position).getStyle());
    }

    /**
     * 获得UI元素类型数量
     */
    public int getViewTypeCount() {
        // Style values are 0 to 4 and 7, so a count of 8 keeps every value from getViewType below
        // it, as BaseAdapter requires; SHOWMORE maps to 7.
        return 8;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得数据，越界时返回null
     */
    public MtListItemDataInterface getItem(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 内部函数，用于创建View
     */
    public MtListItem obtainItemView(int position, View convertView, ViewGroup parent) {
        final MtListItemDataInterface item = getItem(position);
        if (item == null) {
            return new MtListItem(parent.getContext(), MtListItem.Style.ONELINE);
        }
        if (convertView instanceof MtListItem) {
            final MtListItem listItem = (MtListItem) convertView;
            // A recycled row of another style is replaced, not restyled, because a row's holder
            // and layout are fixed when it is built.
            if (listItem.getStyle().equals(item.getStyle())) {
                return listItem;
            }
        }
        return new MtListItem(parent.getContext(), item.getStyle());
    }
}
