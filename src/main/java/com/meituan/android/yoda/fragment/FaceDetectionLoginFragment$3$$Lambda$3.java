package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Positive button of the retryable-error dialog. It delegates to onRetryClick, which starts a
 * retry on the fragment.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$3 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;

    private FaceDetectionLoginFragment$3$$Lambda$3(FaceDetectionLoginFragment$3 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner) {
        return new FaceDetectionLoginFragment$3$$Lambda$3(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onRetryClick(view);
    }
}
