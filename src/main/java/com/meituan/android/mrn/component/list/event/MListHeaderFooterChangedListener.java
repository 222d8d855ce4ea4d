package com.meituan.android.mrn.component.list.event;

import android.view.View;

/**
 * Fires for growth and shrink alike, including a header or footer appearing (0 to 1) or vanishing
 * (1 to 0).
 */
public interface MListHeaderFooterChangedListener {

    /**
     * header / footer 的itemCount变化回调：0->1 / 1-> 0 / N -> M
     *
     * @param headerFooter 被通知到的 header / footer对象
     * @param isHeader     是否是头部
     * @param section      属于哪个组
     * @param index        属于哪个索引
     * @param prevCount    变化之前的ItemCount
     * @param newCount     变化之后的ItemCount
     */
    void onHeaderFooterChanged(View headerFooter, boolean isHeader, int section, int index, int prevCount, int newCount);

}
