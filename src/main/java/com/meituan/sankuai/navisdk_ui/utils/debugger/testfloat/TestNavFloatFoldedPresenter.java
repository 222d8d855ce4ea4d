/*
 * Swaps the floating window's info TextView for a CustomLogView placed in the same
 * ConstraintLayout slot. It then registers with LogHolder so every log string is appended to that
 * view, and logs from other threads are posted to the view's thread. The view starts hidden;
 * toggleVisibility shows or hides it, and destroy unregisters the listener. If construction
 * throws, the error is logged and logView may stay null, which toggleVisibility checks.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.sankuai.navisdk.base.LogHolder;
import com.sankuai.andytools.LogUtils;

public class TestNavFloatFoldedPresenter {

    private static final String TAG = TestNavFloatFoldedPresenter.class.getSimpleName();
    private CustomLogView logView;

    /**
     * Public and mutable; it is read at construction and again each time the view is shown.
     */
    public static int defaultMaxLines = 15;

    public TestNavFloatFoldedPresenter(TextView infoText) {
        try {
            logView = new CustomLogView(infoText.getContext());
            // setMaxLines goes first because it allocates the rows that setFontSize and appendLine
            // use.
            logView.setMaxLines(defaultMaxLines);
            logView.setFontSize(10);
            logView.appendLine((infoText.getContext() != null ? infoText.getContext().getPackageName() : "") + "\n导航调试");
            // Reusing the TextView's own params keeps its constraints, with the width widened to
            // match the parent.
            ViewGroup.LayoutParams params = infoText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ConstraintLayout constraintLayout = ((ConstraintLayout) infoText.getParent());
            constraintLayout.removeView(infoText);
            constraintLayout.addView(logView, params);

            LogHolder.setLogListener(s -> dispatchLog(s));
            logView.setVisibility(View.GONE);
        } catch (Throwable throwable) {
            LogUtils.logWithThrowable(TAG, "TestNavFloatFoldedPresenter() called with: infoText = [" + infoText + "]", throwable);
        }
    }

    private void dispatchLog(String log) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            logView.appendLine(log);
        } else {
            logView.post(() -> appendLog(log));
        }
    }

    public void destroy() {
        LogUtils.logInfo(TAG, "onDestroy() called");
        LogHolder.setLogListener(null);
    }

    public void onResume() {

    }

    public void toggleVisibility() {
        if (logView == null) {
            return;
        }
        if (logView.getVisibility() == View.GONE) {
            logView.setVisibility(View.VISIBLE);
            // Reapplying the line count lets a changed defaultMaxLines take effect the next time
            // the view is shown.
            logView.setMaxLines(defaultMaxLines);
        } else {
            logView.setVisibility(View.GONE);
        }
    }

    private void appendLog(String log) {
        logView.appendLine(log);
    }

}
