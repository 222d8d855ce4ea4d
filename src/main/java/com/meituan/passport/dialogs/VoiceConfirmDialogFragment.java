/*
 * Builds a two-button confirmation alert whose positive button requests a call through
 * OnVoiceListener, reading mobile, content and forget_password from the arguments. The
 * forget_password flag chooses both the title and the negative button's text. Callers set the
 * voice listener and the cancel listener on the instance before it is shown. The show override
 * falls back to a state-loss-tolerant commit when the normal show throws.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.passport.R;

import java.util.Objects;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VoiceConfirmDialogFragment extends DialogFragment {
    OnVoiceListener listener;
    DialogInterface.OnClickListener cancelListener;
    String mobile;
    /**
     * Stays false unless the arguments contain forget_password set to true.
     */
    boolean forgetPassword;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments().containsKey("mobile")) {
            mobile = getArguments().getString("mobile");
        }
        String content = null;
        if (getArguments().containsKey("content")) {
            content = getArguments().getString("content");
        }
        if (getArguments().containsKey("forget_password")) {
            forgetPassword = getArguments().getBoolean("forget_password", false);
        }
        // An empty or missing mobile schedules a dismissal, but the dialog below is still built
        // and returned.
        if (TextUtils.isEmpty(mobile)) {
            dismissAllowingStateLoss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        if (forgetPassword) {
            builder.setTitle(R.string.passport_account_voice_code);
        } else {
            builder.setTitle(R.string.passport_account_tip);
        }
        builder
                .setMessage(content)
                .setPositiveButton(R.string.passport_voice_call_phone_now, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCallRequested("");
                    }
                })
                .setNegativeButton(forgetPassword ? R.string.passport_unbind_not_used : R.string.passport_cancel, cancelListener);
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // DialogFragment.show uses a normal commit, which throws IllegalStateException once the
        // host has saved its state. The catch repeats the add with commitAllowingStateLoss so the
        // dialog is still queued.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setVoiceListener(OnVoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by callers to act when the positive button is tapped.
     */
    public interface OnVoiceListener {
        void onCallRequested(String mobile);
    }
}
