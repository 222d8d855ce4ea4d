/*
 * Base fragment for the passport screens. It builds a progress dialog when its view is created and
 * shows or hides it through showProgress. It also shows toasts and account dialogs built with
 * SimpleDialogFragment.Builder, and turns errors into toasts via PassportErrorHandler.
 * showProgress needs onViewCreated to have run whenever the activity is alive, and onDestroyView
 * hides the dialog again. The root view consumes every touch through onTouch, while
 * getRequestObservable and onRequestResult return null or do nothing here.
 */
package com.meituan.epassport.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.error.PassportErrorHandler;
import com.meituan.epassport.base.utils.AccountUtils;
import com.meituan.epassport.base.utils.AppUtils;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import rx.Observable;

public class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Created in onViewCreated and reused for every show and hide; it is null before that.
     */
    private ProgressDialog progressDialog;

    public Observable<String> getRequestObservable() {
        return null;
    }


    private void initProgressDialog() {
        // An indeterminate dialog that can be cancelled with back but not by touching outside. The
        // message goes through EpassportTextUtils.translate, with the bundled string as the second
        // argument.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(EpassportTextUtils.translate("ep_sdk_loading", getString(R.string.epassport_dialog_loading)));
    }

    /**
     * 未绑定手机号弹窗
     */
    public void showNoPhoneBindDialog() {
        // With a configured hotline, the dialog offers cancel plus a call button that dials it.
        // Otherwise it offers a single dismiss button. Both variants use the tag
        // "noPhoneBindDialog".
        final String phone = ParamsManager.INSTANCE.getParams().getHotline();
        if (!TextUtils.isEmpty(phone)) {
            new com.meituan.epassport.base.dialog.SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getAppString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getAppString(R.string.epassport_find_pwd_hotline))
                    .setLeftText(StringUtils.getAppString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getAppString(R.string.epassport_call))
                    .setListener(new com.meituan.epassport.base.dialog.SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            // Dials the hotline captured in phone, then closes the dialog.
                            AppUtils.callPhone(view.getContext(), phone);
                            fragment.dismiss();
                        }

                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");
        } else {
            new com.meituan.epassport.base.dialog.SimpleDialogFragment.Builder()
                    .setTitle(StringUtils.getAppString(R.string.epassport_unbind_phone))
                    .setContent(StringUtils.getAppString(R.string.epassport_unbind_phone_can_not_find_pwd))
                    .setRightText(StringUtils.getAppString(R.string.epassport_i_know))
                    .setListener(new com.meituan.epassport.base.dialog.SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        // No left button text is set in this variant, so this callback does
                        // nothing.
                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                        }
                    }).build().show(getFragmentManager(), "noPhoneBindDialog");
        }

    }

    /**
     * Shows or hides the loading {@link ProgressDialog}.
     *
     * @param active flag to identify to show or don't show { @code ProgressDialog }.
     * @see ProgressDialog
     */
    public synchronized void showProgress(boolean active) {
        // Once the activity is gone or finishing, no dialog is shown on the closing window, but a
        // showing one is still dismissed.
        if (getActivity() == null || getActivity().isFinishing()) {
            if (!active && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        // The dialog is only toggled when its state differs, so repeated calls with the same flag
        // change nothing. synchronized serializes concurrent callers on this fragment.
        if (active && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if (!active && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a message inside the current context.
     *
     * @param resId, the id of string which is inside the string resource file.
     */
    public void showToast(@StringRes int resId) {
        // getContext is null once the fragment is detached, and the toast is skipped then.
        if (getContext() == null) {
            return;
        }
        ToastUtil.showToastSafely(getContext(), getString(resId));
    }

    public void showToastMessage(String msg) {
        if (getContext() == null) {
            return;
        }
        ToastUtil.showToastSafely(getContext(), msg);
    }

    public boolean isLoggedIn() {
        return AccountUtils.isNetworkConnected(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the loading dialog before the view goes, also when the activity is finishing.
        showProgress(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onTouch returns true, so touches reaching the root view are consumed there rather than
        // passed on.
        view.setOnTouchListener(this);
        // Must run before any showProgress call while the activity is alive.
        initProgressDialog();
    }

    /**
     * hotline is only used as content text when ParamsManager has no hotline. Otherwise messageId
     * is a format string filled with the configured number, and a call button is offered.
     */
    public void showAccountLockedDialog(String hotline, int messageId) {
        final String mobile = ParamsManager.INSTANCE.getParams().getHotline();
        if (!TextUtils.isEmpty(mobile)) {
            new com.meituan.epassport.base.dialog.SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.epassport_account_has_locked))
                    .setContent(String.format(getString(messageId), mobile))
                    .setLeftText(StringUtils.getAppString(R.string.epassport_dialog_cancel))
                    .setRightText(StringUtils.getAppString(R.string.epassport_call))
                    .setListener(new com.meituan.epassport.base.dialog.SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            AppUtils.callPhone(view.getContext(), mobile);
                            fragment.dismiss();
                        }

                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    }).build().show(getFragmentManager(), "lockedDialog");
        } else {
            new com.meituan.epassport.base.dialog.SimpleDialogFragment.Builder()
                    .setTitle(getString(R.string.epassport_account_has_locked))
                    .setContent(hotline)
                    .setRightText(StringUtils.getAppString(R.string.epassport_i_know))
                    .setListener(new com.meituan.epassport.base.dialog.SimpleDialogFragment.OnDialogBtnClickListener() {
                        @Override
                        public void onRightClick(View view, DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onLeftClick(View view, DialogFragment fragment) {
                        }
                    }).build().show(getFragmentManager(), "lockedDialog");
        }
    }


    public void handleError(Throwable throwable) {
        // Only an exception carrying detail produces a toast; any other throwable is ignored.
        EpassportException e = PassportErrorHandler.getInstance().toEpassportException(throwable);
        if (e != null && e.hasDetail()) {
            showToastMessage(e.getDetail());
        }
    }

    public void onRequestResult(int requestCode, int resultCode, String message) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event on the root view.
        return true;
    }
}
