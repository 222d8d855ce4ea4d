package com.meituan.android.common.ui.selector;

/**
 * MtTabSelector calls this with type 0 and the clicked tab's index as code.
 */
public interface OnSelectorItemClickListener {
    /**
     * 点击Selector的Tab或者section的Item时后调用
     * 无类型时 此方法内默认 type 对应为0
     *
     * @param type tab或section对应的类别 code
     * @param code section内对应的标签code
     */
    public void onItemSelected(int type, int code);
}
