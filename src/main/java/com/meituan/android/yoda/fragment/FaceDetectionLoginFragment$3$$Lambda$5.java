package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Negative button of the network-error dialog. It carries the request code so onNetworkHelpClick
 * can pass it to the listener's onCancel.
 */
public final class FaceDetectionLoginFragment$3$$Lambda$5 implements View.OnClickListener {

    private final FaceDetectionLoginFragment$3 owner;
    private final String requestCode;

    private FaceDetectionLoginFragment$3$$Lambda$5(FaceDetectionLoginFragment$3 owner, String requestCode) {
        this.owner = owner;
        this.requestCode = requestCode;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment$3 owner, String requestCode) {
        return new FaceDetectionLoginFragment$3$$Lambda$5(owner, requestCode);
    }

    @Override
    public void onClick(View view) {
        owner.onNetworkHelpClick(requestCode, view);
    }
}
