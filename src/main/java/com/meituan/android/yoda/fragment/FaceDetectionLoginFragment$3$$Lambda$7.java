package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Confirm button of the non-retryable error dialog. It captures the request code and the Error,
 * which onErrorConfirmClick forwards to the listener after exiting with errorResult.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$7 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;
    private final String requestCode;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceDetectionLoginFragment$3$$Lambda$7(FaceDetectionLoginFragment$3 owner
            , String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.error = error;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner
            , String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        return new FaceDetectionLoginFragment$3$$Lambda$7(owner, requestCode, error);
    }

    @Override
    public void onClick(View view) {
        owner.onErrorConfirmClick(requestCode, error, view);
    }
}
