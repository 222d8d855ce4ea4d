/*
 * Callback for a tapped account row, given the clicked view, its SelectAccountInfo and the row's
 * position.
 */
package com.meituan.ssologin.view.widget;

import android.view.View;

import com.meituan.ssologin.entity.SelectAccountInfo;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, SelectAccountInfo info, int position);
}
