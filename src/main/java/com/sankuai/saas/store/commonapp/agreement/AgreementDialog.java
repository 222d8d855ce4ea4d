/*
 * Concrete agreement dialog. It inflates the privacy layout, makes its link text tappable, and
 * forwards the two button presses to the hosting activity through BtnClickListener.
 */
package com.sankuai.saas.store.commonapp.agreement;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.store.commonapp.R;

public class AgreementDialog extends BaseAgreementDialog implements View.OnClickListener {
    private View positiveButton;
    private View negativeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.saas_common_util_CommonDialog);
    }

    @Override
    int getLayoutId() {
        return R.layout.saas_common_app_dialog_layout_privacy_agreement;
    }

    @Override
    void initViews(View v) {
        ((TextView) v.findViewById(R.id.txt_link)).setMovementMethod(LinkMovementMethod.getInstance());
        setCancelable(false);
        positiveButton = v.findViewById(R.id.positive_button);
        negativeButton = v.findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized in onResume because the dialog window exists by then. It spans the full width, is
        // 400 dp tall and is centred.
        ViewGroup.LayoutParams rootParams = getDialog().getWindow().getAttributes();
        rootParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootParams.height = UIUtils.dp2px(400.0f);
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootParams;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // A detached fragment gives null, and the click is ignored. A host that does not implement
        // BtnClickListener makes this cast throw.
        BtnClickListener listener = (BtnClickListener) getActivity();
        if (listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.positive_button) {
            // Dismissed before the callback, which then starts the next activity.
            dismissAllowingStateLoss();
            listener.onPositiveButtonClick(v);
        } else if (id == R.id.negative_button) {
            listener.onNegativeButtonClick(v);
            // Disabled after the callback so a second tap cannot run it again.
            // enableNegativeButton undoes this.
            negativeButton.setEnabled(false);
        }
    }

    @Override
    public void enableNegativeButton() {
        // Null until initViews has run, so a call made before the views exist does nothing.
        if (negativeButton != null) {
            negativeButton.setEnabled(true);
        }
    }
}
