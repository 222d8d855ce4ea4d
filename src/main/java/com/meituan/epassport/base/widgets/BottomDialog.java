/*
 * A dialog pinned to the bottom of the window at full width, offering two forgot-credential
 * actions and a cancel button. onCreate inflates the layout, sets translated labels and click
 * handlers, then sizes the window. Each action either just dismisses, when the registered
 * OnActionClickListener says it can be skipped, or first asks the shared manager to show a
 * follow-up dialog on the hosting FragmentActivity. Labels come from a translation lookup by key,
 * with the bundled string resource as the fallback text.
 */
package com.meituan.epassport.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ViewUtils;

public class BottomDialog extends Dialog {

    /**
     * Optional; when it is null, both actions always go through the manager's follow-up dialog.
     */
    private OnActionClickListener actionClickListener;

    private TextView forgetPasswordView;
    private TextView forgetAccountPasswordView;
    private TextView cancelView;

    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.epassport_pretty_bottom_dialog, null);
        setContentView(rootView);
        initViews(rootView);
        // The window is sized after the content is set: full width, content height, gravity at the
        // bottom.
        configureWindow();
    }

    private void initViews(View root) {
        forgetPasswordView = root.findViewById(R.id.pretty_forget_password);
        // Each label passes a translation key and the app string resource as the fallback text.
        forgetPasswordView.setText(EpassportTextUtils.translate("ep_sdk_forget_password", StringUtils.getAppString(R.string.epassport_forget_password)));
        forgetAccountPasswordView = root.findViewById(R.id.pretty_forget_account_password);
        forgetAccountPasswordView.setText(EpassportTextUtils.translate("ep_sdk_forget_account_and_password", StringUtils.getAppString(R.string.epassport_forget_acc_pw)));
        cancelView = root.findViewById(R.id.pretty_cancel);
        cancelView.setText(EpassportTextUtils.translate("ep_sdk_cancel", StringUtils.getAppString(R.string.epassport_dialog_cancel)));
        bindClickListeners();
    }

    private void bindClickListeners(){
        forgetAccountPasswordView.setOnClickListener(v->onForgetAccountPasswordClick(v));
        forgetPasswordView.setOnClickListener(v->onForgetPasswordClick(v));
        cancelView.setOnClickListener(v->onCancelClick(v));
    }

    private void onForgetPasswordClick(View v) {
        // The activity is looked up from the clicked view; if none is found, the tap does nothing
        // and the dialog stays open.
        FragmentActivity activity = ViewUtils.getFragmentActivity(v);
        if (activity == null) {
            return;
        }
        if (actionClickListener != null && actionClickListener.canSkipForgetPassword()) {
            dismissDialog();
        }else{
            // Passes 1 to the manager, while the account-and-password action passes 2; the
            // follow-up is shown before this dialog is dismissed.
            ManagerHelper.getManager().showDialog(activity, 1);
            dismissDialog();
        }
    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void onForgetAccountPasswordClick(View v) {
        FragmentActivity activity = ViewUtils.getFragmentActivity(v);
        if (activity == null) {
            return;
        }
        // Same flow as the forgot-password action, but it asks canSkipForgetAccountPassword.
        if (actionClickListener != null && actionClickListener.canSkipForgetAccountPassword()) {
            dismissDialog();
        }else{
            ManagerHelper.getManager().showDialog(activity, 2);
            dismissDialog();
        }
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The isShowing guard makes this a no-op on a hidden dialog; showDialog mirrors it, so
     * repeated calls show the dialog only once.
     */
    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Read at click time, so it takes effect on the next click; null restores the default flow
     * through the manager.
     */
    public void setOnActionClickListener(OnActionClickListener listener) {
        this.actionClickListener = listener;
    }

    /**
     * Returning true from either method makes that action only close the dialog.
     */
    public interface OnActionClickListener {
        boolean canSkipForgetPassword();

        boolean canSkipForgetAccountPassword();
    }
}
