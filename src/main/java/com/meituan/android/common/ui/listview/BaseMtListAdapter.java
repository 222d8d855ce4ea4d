/*
 * Shows a list of data items, each of which names its own row style, and leaves filling each row
 * to subclasses. Counting, ids, view types and row reuse go to a MtListAdapterCompat that holds
 * the same list object as the items field, so a change to items is seen by the helper on its next
 * call. getView gets a row of the matching style and then calls bindItemView with that position's
 * data.
 */
package com.meituan.android.common.ui.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类
 * 这个Adapter的数据由MtListItemDataInterface接口提供，具体样式由MtListItem.Style定义。
 * 子类必须实现 bindItemView方法绑定数据
 * @param <T> 数据类型
 */
public abstract class BaseMtListAdapter<T extends MtListItemDataInterface> extends BaseAdapter {

    protected List<T> items;
    protected Context context;

    /**
     * 帮助类，负责管理Items
     */
    private MtListAdapterCompat compat = new MtListAdapterCompat();

    public BaseMtListAdapter(Context context) {
        this(context, null);
    }


    @SuppressWarnings("unchecked")
    public BaseMtListAdapter(Context context, List<T> items) {
        this.context = context;
        if (items != null) {
            // The caller's list is copied, so later changes to it do not reach the adapter; with
            // null, items stays null and the helper makes its own empty list, so the count is 0.
            this.items = new ArrayList<T>(items);
        }
        // The double cast is needed because List<T> cannot be cast directly to
        // List<MtListItemDataInterface>.
        compat.setItems((List<MtListItemDataInterface>) (List<? extends MtListItemDataInterface>) this.items);
    }

    @Override
    public int getCount() {
        return compat.getCount();
    }

    @SuppressWarnings("unchecked")
    public T getItemData(int position) {
        // Returns null for a position at or past the end, because the helper checks the upper
        // bound.
        return (T) compat.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return compat.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemData(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MtListItem item = compat.obtainItemView(position, convertView, parent);
        // A reused row keeps whatever an earlier bind set on it, so bindItemView must set every
        // field it cares about; past the end, data is null and the row is a fresh ONELINE item.
        bindItemView(getItemData(position), item);
        return item;
    }

    @Override
    public int getItemViewType(int position) {
        return compat.getViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return compat.getViewTypeCount();
    }


    public abstract void bindItemView(T data, MtListItem item);
}
