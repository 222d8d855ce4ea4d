package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Negative button of the retryable-error dialog. It keeps the request code so onCancelClick can
 * report it to the result listener.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$2 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;
    private final String requestCode;

    private FaceDetectionLoginFragment$3$$Lambda$2(FaceDetectionLoginFragment$3 owner, String requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner, String requestCode) {
        return new FaceDetectionLoginFragment$3$$Lambda$2(owner, requestCode);
    }

    @Override
    public void onClick(View view) {
        owner.onCancelClick(requestCode, view);
    }
}
