package com.meituan.android.yoda.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A page that no verify type in the SDK names (history, voiceprint, face pages): it takes the type
 * of the verify group it is opened for, and each answer of the server closes its progress dialog.
 */
public abstract class GroupVerifyFragment extends BaseFragment {

    @Override
    protected void onVerifySuccess(String requestCode, String result) {
        hideProgress();
    }

    @Override
    protected void onVerifyRedirect(String requestCode, int errorCode, @Nullable Bundle data) {
        hideProgress();
    }

    @Override
    protected void onVerifyNext(String requestCode, int errorCode, @Nullable Bundle data) {
        hideProgress();
    }

    @Override
    protected void onVerifyCancel(String requestCode) {
        hideProgress();
    }

    @Override
    protected void onReset(boolean reset) {
    }

    @Override
    int getVerifyType() {
        return groupVerifyType();
    }

    @Override
    String getPageCid() {
        return "";
    }

    @Override
    void clearResources() {
    }

    @Override
    protected int getStyleType() {
        return 0;
    }
}
