/*
 * Defines a plug-in that changes how an MtListItem responds, such as swapping its arrow for a
 * check icon. The row calls attach when the extension is set, detach when it is removed and
 * onClick on each row click, and the return value of onClick decides whether the row's own
 * listener also runs. An arbitrary data object can be carried along through setData.
 */
package com.meituan.android.common.ui.listview.extension;

import android.view.View;

import com.meituan.android.common.ui.listview.MtListItem;

/**
 * MtListItem 扩展。专注于改变其交互方式，比如替换箭头为复选框。
 * 如此一来就可以区别内建的样式，但是可以动态的在运行的时候切换。
 */
public abstract class BaseMtListItemExtension {
    /**
     * 普通模式，此时响应item本身的点击
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * 永远不会响应item的默认点击，而是只当extension内的view点击时才响应
     */
    public static final int MODE_EXCLUSIVE = 1;


    /**
     * Never read by this class; it is stored and returned as given and may be null.
     */
    private Object data;

    /**
     * 通过set进来的数据
     * @param data
     */
    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * 获得extension的视图
     */
    public abstract View getExtensionView();

    /**
     * 是否接受该view
     * @param view
     */
    public abstract boolean acceptView(View view);


    /**
     * 第一次绑定的时候调用
     */
    public abstract void attach(MtListItem item);

    /**
     * 和此item解除绑定时调用
     * @param item
     */
    public abstract void detach(MtListItem item);

    /**
     * @return false那么MtListItem的onClick不会收到onClick消息，譬如radiobutton就会返回false
     */
    public abstract boolean onClick(View view);
}
