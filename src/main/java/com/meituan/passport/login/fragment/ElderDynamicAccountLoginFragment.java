/*
 * Elder-mode variant of the dynamic-code login screen: it keeps the parent's flow, swaps in its
 * own layout and adds extra styling inside the parent's state callbacks. Each callback override
 * runs the parent's handling first, then recolors or rewrites a view. The fast-speed hint is fully
 * handled here: the status picks a message and color, and an empty message hides the hint.
 */
package com.meituan.passport.login.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.passport.R;
import com.meituan.passport.utils.Utils;

/**
 * Description 适老版动态登录页
 */
public class ElderDynamicAccountLoginFragment extends DynamicAccountLoginFragment {

    /**
     * A null or empty string hides the hint, and any other text shows it. Callers set the color
     * afterwards, so a color is applied even to a hidden hint.
     */
    private void setFastSpeedText(String textStr) {
        if (null == fastSpeedText) {
            return;
        }
        if (TextUtils.isEmpty(textStr)) {
            fastSpeedText.setVisibility(View.GONE);
        } else {
            fastSpeedText.setVisibility(View.VISIBLE);
            fastSpeedText.setText(textStr);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_elder_dynamiclogin;
    }

    @Override
    protected void onVoiceButtonStateChanged(int status, int backupBtnStatus) {
        super.onVoiceButtonStateChanged(status, backupBtnStatus);
        // The color is only changed while the fragment is attached; the distance field is copied
        // to a local so it is read once.
        if (isAdded()) {
            TextView distanceText = this.distanceText;
            // only status 14 switches the text to grey
            if (null != distanceText && status == 14) {
                distanceText.setTextColor(Color.parseColor("#FF767676"));
            }
        }
    }

    @Override
    protected void onSmsButtonStateChanged(int smsBtnState) {
        super.onSmsButtonStateChanged(smsBtnState);
        // Guarded by attachment because the color comes from getContext(), which needs an attached
        // fragment.
        if (isAdded()) {
            TextView distanceText = this.distanceText;
            if (null != distanceText) {
                distanceText.setTextColor(Utils.p(getContext()));
            }
        }
    }

    @Override
    protected void onBackButtonStatusChanged(int back_button_status) {
        super.onBackButtonStatusChanged(back_button_status);
        // Only status 21 with a verify type other than 32 replaces the text, formatting the mobile
        // number into it; every other case keeps the parent's text.
        if (back_button_status == 21 && getVerifyType() != 32) {
            backButton.setText(getContext().getResources().getString(R.string.passport_elder_sms_will_send_to_mobile, getMobileNumber()));
        }
    }

    @Override
    protected void onFastSpeedStatusChanged(int fastSpeedStatus, int fastSpeedErrorCode) {
        // Returning here protects the setTextColor calls below, which use the view directly.
        if (null == fastSpeedText){
            return;
        }
        // Case 0 and default behave the same: status 3 on resultData shows the auto-sign-up tip,
        // and anything else hides the hint.
        switch (fastSpeedStatus){
            case 0:
                if (resultData.status == 3){
                    setFastSpeedText(getString(R.string.passport_auto_sign_up_tips));
                    fastSpeedText.setTextColor(Utils.j(getContext(), R.color.passport_black3));
                }else{
                    setFastSpeedText("");
                }
                break;
            case 2:
                // Error code 121008 shows the code-error text; any other code shows the timeout
                // text. Both are shown in red.
                if (fastSpeedErrorCode == 121008) {
                    setFastSpeedText(getString(R.string.passport_sms_code_error));
                } else {
                    setFastSpeedText(getString(R.string.passport_sms_code_timeout));
                }
                fastSpeedText.setTextColor(Color.parseColor("#FFFF352B"));
                break;
            case 1:
                setFastSpeedText(getString(R.string.passport_elder_sms_send_too_frequently));
                fastSpeedText.setTextColor(Color.parseColor("#FFFF352B"));
                break;
            default:
                if (resultData.status == 3){
                    setFastSpeedText(getString(R.string.passport_auto_sign_up_tips));
                    fastSpeedText.setTextColor(Utils.j(getContext(), R.color.passport_black3));
                }else{
                    setFastSpeedText("");
                }
                break;
        }
    }
}
