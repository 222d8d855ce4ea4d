package com.meituan.android.common.ui.listview;

/**
 * 控件数据接口，是用来做数据模型的。实现此接口的类是做数据展示的，不用考虑如何改变这些数据。
 * 但是必须要知道如何显示这些数据，因此只需要包含最基本的数据项:style。
 */
public interface MtListItemDataInterface {
    /**
     * 样式。必须得实现此方法来指定自己的样式。
     */
    MtListItem.Style getStyle();
}
