package com.dianping.picassomodule.widget.tab;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab row's adapter: its titles' data, one view per tab, and the selection of a tab.
 */
public abstract class BaseTabAdapter<T> {

    protected List<T> dataList;

    public BaseTabAdapter(List<T> dataList) {
        setDataList(dataList);
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
    }

    public int getCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    /** The view of the tab at position; adapters that build their own views create it here. */
    public View getView(int position) {
        return createView(position);
    }

    public View createView(int position) {
        return null;
    }

    public abstract void selectTab(int position, TabSelectReason reason);
}
