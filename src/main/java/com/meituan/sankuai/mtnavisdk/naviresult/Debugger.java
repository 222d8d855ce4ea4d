/*
 * Shows debug text in a TextView and makes its container visible, but only while NaviLog logging
 * is enabled and both views are set; otherwise showMessage does nothing.
 */
package com.meituan.sankuai.mtnavisdk.naviresult;

import android.view.View;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.utils.NaviLog;

public class Debugger {

    private TextView textView;
    private View container;

    public void showMessage(String message) {
        if (!NaviLog.isLogEnabled()) {
            return;
        }
        if (textView != null && container != null) {
            container.setVisibility(View.VISIBLE);
            textView.setText(message);
        }
    }

    public void setContainer(View container) {
        this.container = container;
    }
}
