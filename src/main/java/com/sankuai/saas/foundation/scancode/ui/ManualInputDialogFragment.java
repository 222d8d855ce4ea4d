/*
 * Bottom-sheet dialog where the user types a code by hand; the outcome is reported through
 * OnManualInputListener. Neither button reports anything itself: both only dismiss, and onDismiss
 * makes the choice. It calls onInput when a trimmed, non-empty code was stored and onCancel for
 * any other dismissal, including back or an outside tap. setListener must be called before the
 * dialog is dismissed, or the outcome is lost.
 */
package com.sankuai.saas.foundation.scancode.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.R;

public class ManualInputDialogFragment extends BottomSheetDialogFragment {

    private EditText inputView;

    /**
     * Stays null unless confirm was pressed with non-blank text; onDismiss checks it to choose
     * between onInput and onCancel.
     */
    private String code;

    private OnManualInputListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.saas_foundation_scan_dialog_manual_input, container, false);
        inputView = view.findViewById(R.id.input);
        view.findViewById(R.id.sure).setOnClickListener(this::onClick);
        view.findViewById(R.id.cancel).setOnClickListener(this::onClick);
        return view;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure) {
            String str = inputView.getText().toString().trim();
            // Whitespace-only input trims to empty, so it shows a toast and the dialog stays open.
            if (TextUtils.isEmpty(str)) {
                ToastUtils.showShortToast("输入为空");
            } else {
                this.code = str;
                // Dismissing with state loss allowed lets this run even after the host has saved
                // its state.
                this.dismissAllowingStateLoss();
            }
        } else if (id == R.id.cancel) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!TextUtils.isEmpty(code) && listener != null) {
            listener.onInput(code);
        } else if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(OnManualInputListener listener) {
        this.listener = listener;
    }

    interface OnManualInputListener {
        void onCancel();

        void onInput(@NonNull String code);
    }
}
