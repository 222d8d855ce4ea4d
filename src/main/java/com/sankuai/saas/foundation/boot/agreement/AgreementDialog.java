/*
 * Concrete agreement dialog. It picks a layout by device manufacturer, makes its link text
 * tappable, and forwards button clicks to the hosting activity, which must implement
 * BaseAgreementDialog.BtnClickListener. The positive button dismisses the dialog before notifying;
 * the negative button notifies and then stays disabled until reuseNegativeBtn enables it again.
 * onResume sizes the window to full width and a fixed height, centered.
 */
package com.sankuai.saas.foundation.boot.agreement;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.foundation.R;

/**
 * Function:自定义隐私协议Dialog实现
 */
public class AgreementDialog extends BaseAgreementDialog implements View.OnClickListener {
    private View mPositiveBtn;
    private View mNegativeBtn;

    @Override
    int getLayoutResId() {
        // A case-insensitive match on Build.MANUFACTURER selects an alternative layout; every
        // other device gets the default layout.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return R.layout.saas_common_app_dialog_layout_privacy_agreement_xiaomi;
        } else {
            return R.layout.saas_common_app_dialog_layout_privacy_agreement;
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity is cast to the listener. getActivity returns null once the fragment is
        // detached, and clicks are then ignored.
        BtnClickListener clickListener = (BtnClickListener) getActivity();
        if (clickListener == null) {
            return;
        }
        int clickId = v.getId();
        if (clickId == R.id.positive_button) {
            // Dismissing with state loss allowed avoids an exception when the host has already
            // saved its state.
            dismissAllowingStateLoss();
            clickListener.onPositiveButtonClick(v);
        } else if (clickId == R.id.negative_button) {
            clickListener.onNegativeButtonClick(v);
            // Disabling the button blocks repeated taps while the refusal is handled.
            mNegativeBtn.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.saas_common_util_CommonDialog);
    }

    @Override
    void onCreateView(View view) {
        TextView mTxtLink = view.findViewById(R.id.txt_link);
        // LinkMovementMethod makes link spans inside this text respond to taps.
        mTxtLink.setMovementMethod(LinkMovementMethod.getInstance());
        //不允许点空白区域外操作dialog内容
        setCancelable(false);
        mPositiveBtn = view.findViewById(R.id.positive_button);
        mNegativeBtn = view.findViewById(R.id.negative_button);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is 400 dp converted to pixels by UIUtils, and the width fills the screen.
        layoutParams.height = UIUtils.dpToPx(400.0F);
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
    }

    @Override
    public void reuseNegativeBtn() {
        // The button is null until onCreateView has run, so a call before the first show does
        // nothing.
        if (mNegativeBtn != null) {
            mNegativeBtn.setEnabled(true);
        }
    }

}
