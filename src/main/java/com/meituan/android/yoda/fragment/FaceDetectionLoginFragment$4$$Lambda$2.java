package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Cancel button of the upload-failure dialog. onCancelClick dismisses it and exits with
 * cancelResult without notifying any listener.
 */
public final class FaceDetectionLoginFragment$4$$Lambda$2 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$4 owner;

    private FaceDetectionLoginFragment$4$$Lambda$2(FaceDetectionLoginFragment$4 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$4 owner) {
        return new FaceDetectionLoginFragment$4$$Lambda$2(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onCancelClick(view);
    }
}
