package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Retry button of the network-error dialog. onNetworkRetryClick posts the actual retry to the
 * handler instead of running it inline.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$4 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;

    private FaceDetectionLoginFragment$3$$Lambda$4(FaceDetectionLoginFragment$3 owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner) {
        return new FaceDetectionLoginFragment$3$$Lambda$4(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onNetworkRetryClick(view);
    }
}
