/*
 * Shows debug text in a bound view, but only while NaviLog logging is enabled. bindView must come
 * first: until it has stored a view containing the text_debug TextView, showMessage does nothing.
 * Once shown, the container stays visible.
 */
package com.meituan.sankuai.navisdk.preset.naviresult;

import android.view.View;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.preset.R;
import com.meituan.sankuai.navisdk.utils.NaviLog;

/**
 * 调试信息显示器
 */
public class Debugger {
    private View container;
    private TextView debugText;

    public void bindView(View view) {
        this.container = view;
        if (view != null) {
            debugText = view.findViewById(R.id.text_debug);
        }
    }

    public void showMessage(String msg) {

        if (!NaviLog.isLogEnabled()) {
            return;
        }
        if (debugText == null || container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);
        debugText.setText(msg);

    }
}
