package com.meituan.epassport.manage.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.dialog.SimpleDialogFragment;
import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.R;

import rx.subscriptions.CompositeSubscription;

/**
 * <p>
 * 当前手机号已绑定另一个账号
 */
public class EPassportAlreadyBindPhoneDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public interface OnDialogButtonClickListener {
        void onConfirm();

        void onCancel();
    }

    private OnDialogButtonClickListener buttonClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBuilder(new Builder()
                .setTitle(EpassportTextUtils.translate("ep_sdk_current_phone_bound_to_another_account", StringUtils.getAppString(R.string.epassport_bind_phone_alert_dialog_title)))
                .setContent(getArguments().getString("content"))
                .setLeftText(EpassportTextUtils.translate("ep_sdk_cancel", StringUtils.getAppString(R.string.epassport_dialog_cancel)))
                .setRightText(EpassportTextUtils.translate("ep_sdk_bind_current_account", StringUtils.getAppString(R.string.epassport_bind_phone_alert_dialog_bind))));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both button subscriptions. An unsubscribed CompositeSubscription cancels
        // anything added to it afterwards.
        subscriptions.unsubscribe();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click handlers are attached in onShow rather than here.
        getDialog().setOnShowListener(this);

    }

    @Override
    public void onShow(DialogInterface dialog) {
        subscriptions.add(RxView.clicks(getRightButton())
                .share()
                .subscribe(this::onBindClick));


        subscriptions.add(RxView.clicks(getLeftButton())
                .subscribe(this::onCancelClick));
    }


    /**
     * Unlike cancel, confirm does not dismiss the dialog itself.
     */
    private void onBindClick(Void aVoid) {
        if (buttonClickListener != null) {
            buttonClickListener.onConfirm();
        }
    }

    /**
     * The listener runs before dismissal. The state-loss variant lets this also run after the host
     * has saved its state.
     */
    private void onCancelClick(Void aVoid) {
        if (buttonClickListener != null) {
            buttonClickListener.onCancel();
        }
        dismissAllowingStateLoss();
    }

    /**
     * The listener is only a field and is not kept in arguments. A dialog the system recreates has
     * none, so confirm does nothing and cancel only dismisses.
     */
    public void setButtonClickListener(OnDialogButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
}
