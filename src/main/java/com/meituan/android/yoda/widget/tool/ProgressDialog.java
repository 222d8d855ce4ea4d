/*
 * Wraps an AlertDialog that shows a loading indicator, built either as a horizontal spinner with
 * optional text or as an inflated iOS-style layout. Builder.create picks the variant by style, the
 * builder assembles a LinearLayout container that serves as the dialog's view, and build wraps the
 * created dialog together with a weak reference to the activity. showDelayed posts a message to a
 * main-looper handler that shows the dialog 100 ms later, and dismiss removes that pending
 * message, so a load that finishes within the delay never flashes the dialog.
 */
package com.meituan.android.yoda.widget.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

public final class ProgressDialog {

    /**
     * 水平进度条样式
     */
    public static final int STYLE_HORIZONTAL = 0;
    /**
     * iOS 风格 Loading 样式
     */
    public static final int STYLE_IOS = 1;

    private static final int MSG_SHOW = 11;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW && !isShowing()) {
                try {
                    Activity activity = activityRef.get();
                    if (activity != null && !ViewUtil.isActivityUnavailable(activity)) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private static final int SHOW_DELAY_MS = 100;
    private AlertDialog dialog;
    /**
     * Held weakly so a pending show message does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;

    private ProgressDialog(AlertDialog dialog) {
        this.dialog = dialog;
        // The builders set cancelable to true, so the back key can still cancel the dialog while
        // touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
    }

    private ProgressDialog(AlertDialog dialog, Activity activity) {
        this(dialog);
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public boolean dismiss() {
        // Removing the pending message first stops a delayed show from bringing the dialog up
        // after this call; returns true only if a visible dialog was dismissed.
        handler.removeMessages(MSG_SHOW);
        if (isShowing()) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    public void showDelayed() {
        // Calls made while a show is pending or the dialog is already up are ignored, so at most
        // one show message is queued.
        if (!isShowing() && !handler.hasMessages(MSG_SHOW)) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW), SHOW_DELAY_MS);
        }
    }

    public static abstract class Builder {
        protected Activity activity;
        protected AlertDialog.Builder dialogBuilder;
        protected LinearLayout container;
        protected TextView messageView;

        protected Builder(Activity activity) {
            this.activity = activity;
        }

        public static Builder create(Activity activity, @IntRange(from = STYLE_HORIZONTAL, to = STYLE_IOS) int style) {
            // Any style other than STYLE_HORIZONTAL, including values outside the annotated range,
            // falls through to the iOS builder.
            switch (style) {
                case STYLE_HORIZONTAL:
                    return new HorizontalBuilder(activity, UIConfigEntrance.getInstance().getPrimaryColor());
                case STYLE_IOS:
                default:
                    return new IOSBuilder(activity);
            }
        }

        public Builder setMessage(String message) {
            // Null or empty text leaves the builder unchanged. A message view is added when none
            // exists or the existing one has been detached from its parent.
            if (TextUtils.isEmpty(message)) {
                return this;
            }
            if (messageView == null || messageView.getParent() == null) {
                addMessageView();
            }
            if (messageView != null) {
                messageView.setText(message);
            }
            return this;

        }

        abstract Builder addMessageView();

        public ProgressDialog build() {
            // Each call creates a new AlertDialog from the same builder and container.
            return new ProgressDialog(dialogBuilder.create(), activity);
        }
    }

    private static class HorizontalBuilder extends Builder {

        private static final int HORIZONTAL_PADDING = (int) Utils.dip2px(30);
        private static final int VERTICAL_PADDING = (int) Utils.dip2px(20);

        @Override
        Builder addMessageView() {
            messageView = new AppCompatTextView(activity);
            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            messageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            messageLayoutParams.leftMargin = HORIZONTAL_PADDING;
            // Added after the constructor's progress bar, so the text sits to the right of the
            // spinner, separated by the 30 dp left margin.
            container.addView(messageView, messageLayoutParams);
            return this;
        }

        private HorizontalBuilder(@NonNull Activity activity, int primaryColor) {
            super(activity);
            container = new LinearLayout(this.activity);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setPadding(HORIZONTAL_PADDING, VERTICAL_PADDING, HORIZONTAL_PADDING, VERTICAL_PADDING);
            // The container is set as the dialog's view before its children are added; the same
            // object is used, so later additions still appear.
            dialogBuilder = new AlertDialog.Builder(this.activity).setCancelable(true).setView(container);

            ProgressBar progressBar = new ProgressBar(activity);
            ViewUtil.tintProgressBar(progressBar, primaryColor);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            container.addView(progressBar, layoutParams);

        }
    }

    private static class IOSBuilder extends Builder {

        private static final int LARGE_PADDING = (int) Utils.dip2px(30);
        private static final int SMALL_PADDING = (int) Utils.dip2px(15);
        private static final int MARGIN_TOP = LARGE_PADDING;
        private static final int MARGIN_BOTTOM = SMALL_PADDING + (int) Utils.dip2px(10);

        @Override
        Builder addMessageView() {
            // Adds no view and leaves messageView null, so text passed to setMessage has no effect
            // with this style.
            return this;
        }

        private IOSBuilder(@NonNull Activity activity) {
            super(activity);
            container = new LinearLayout(this.activity);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogBuilder = new AlertDialog.Builder(activity, R.style.YodaAlertDialogStyle_IOSLoading).setCancelable(true).setView(container);
            ViewGroup loadingBody = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.yoda_layout_progress, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(loadingBody, layoutParams);
        }
    }
}
