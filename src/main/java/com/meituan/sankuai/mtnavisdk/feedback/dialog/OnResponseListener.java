package com.meituan.sankuai.mtnavisdk.feedback.dialog;

/**
 * Told when the user has answered a feedback dialog (committed or confirmed), so the navi page can
 * finish its feedback state.
 */
public interface OnResponseListener {
    void onResponse();
}
