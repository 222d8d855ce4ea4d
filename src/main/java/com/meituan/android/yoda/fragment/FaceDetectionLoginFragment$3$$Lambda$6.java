package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Help button of the non-retryable error dialog. It captures the request code and the Error so
 * onErrorHelpClick can report that exact Error after opening help.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$6 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;
    private final String requestCode;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceDetectionLoginFragment$3$$Lambda$6(FaceDetectionLoginFragment$3 owner
            , String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.error = error;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner
            , String requestCode, com.meituan.android.yoda.retrofit.Error error) {
        return new FaceDetectionLoginFragment$3$$Lambda$6(owner, requestCode, error);
    }

    @Override
    public void onClick(View view) {
        owner.onErrorHelpClick(requestCode, error, view);
    }
}
