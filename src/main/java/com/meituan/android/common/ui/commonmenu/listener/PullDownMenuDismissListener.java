/*
 * Callback the popup menu view fires after any of its clicks.
 */
package com.meituan.android.common.ui.commonmenu.listener;

public interface PullDownMenuDismissListener {
    void onDismiss2();
}
