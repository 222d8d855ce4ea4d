package com.meituan.epassport.base.ui.basedialog;

import android.content.Context;

/**
 * 在系统中独一无二的Dialog
 */
public interface IExclusiveDialog {

    /***
     * 设置优先级
     */
    void setPriority(DialogPriority priority);

    /***
     * 获取优先级
     */
    DialogPriority getPriority();

    /***
     * dismiss
     */
    void dismiss2();

    /***
     * show dialog
     */
    void show(Context context);

    /***
     * is showing
     */
    boolean isShowing();
}
