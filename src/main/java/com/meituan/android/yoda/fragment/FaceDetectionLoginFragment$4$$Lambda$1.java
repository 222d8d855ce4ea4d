package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Retry button of the upload-failure dialog. onRetryClick posts the retry to the handler instead
 * of running it inline.
 */
public final class FaceDetectionLoginFragment$4$$Lambda$1 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$4 owner;

    private FaceDetectionLoginFragment$4$$Lambda$1(FaceDetectionLoginFragment$4 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$4 owner) {
        return new FaceDetectionLoginFragment$4$$Lambda$1(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onRetryClick(view);
    }
}
