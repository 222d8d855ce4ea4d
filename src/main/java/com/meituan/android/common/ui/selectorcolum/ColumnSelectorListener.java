package com.meituan.android.common.ui.selectorcolum;

import com.meituan.android.common.ui.selectorcolum.model.AreasInfo;

/**
 * Receives the chosen area plus its position in each of the three linked columns.
 */
public interface ColumnSelectorListener {
    /**
     * 点击Selector的item时后调用
     *
     * @param areasInfo 当前所选中的areasInfo
     * @param firstSelected 一级菜单被选中
     * @param secondSelected 二级菜单被选中
     * @param thirdSelected 三级菜单被选中
     */
    void onAreaSelected(AreasInfo areasInfo, int firstSelected, int secondSelected, int thirdSelected);
}
