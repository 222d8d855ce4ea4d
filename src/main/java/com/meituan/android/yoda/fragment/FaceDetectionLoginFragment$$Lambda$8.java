package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click listener that binds a string and an Error when it is created. The handler therefore sees
 * the values from that moment, not later ones, and gets both plus the view through access$5600.
 */
public final class FaceDetectionLoginFragment$$Lambda$8 implements View.OnClickListener {

    private final FaceDetectionLoginFragment fragment;
    private final String text;
    private final com.meituan.android.yoda.retrofit.Error error;

    private FaceDetectionLoginFragment$$Lambda$8(FaceDetectionLoginFragment fragment
            , String text, com.meituan.android.yoda.retrofit.Error error) {
        this.fragment = fragment;
        this.text = text;
        this.error = error;
    }

    public static View.OnClickListener create(FaceDetectionLoginFragment fragment
            , String text, com.meituan.android.yoda.retrofit.Error error) {
        return new FaceDetectionLoginFragment$$Lambda$8(fragment, text, error);
    }

    @Override
    public void onClick(View view) {
        FaceDetectionLoginFragment.access$5600(fragment, text, error, view);
    }
}
