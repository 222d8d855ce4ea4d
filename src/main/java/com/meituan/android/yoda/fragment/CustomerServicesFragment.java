/*
 * Shows the customer-services layout as a page inside the BaseFragment framework. Its
 * verification, reset and cleanup callbacks have empty bodies, and its type, style and page id
 * return fixed values.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.R;

public final class CustomerServicesFragment extends BaseFragment {

    @Override
    protected void onVerifyNext(String requestCode, int responseType, @Nullable Bundle nextInfo) {

    }

    @Override
    protected void onPathLoaded(String requestCode) {

    }

    @Override
    protected void onVerifyCancel(String requestCode) {

    }

    @Override
    protected void onVerifyError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {

    }

    @Override
    protected void onVerifyRedirect(String requestCode, int which, @Nullable Bundle nextInfo) {

    }

    @Override
    protected void onVerifySuccess(String requestCode, String errorMessage) {

    }

    @Override
    protected void onReset(boolean isShowing) {

    }

    @Override
    void clearResources() {

    }

    @Override
    protected int getVerifyType() {
        return 0;
    }

    @Override
    String getPageCid() {
        return "";
    }

    @Override
    protected int getStyleType() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the inflated view to the fragment
        // machinery; the container is used only for layout parameters.
        return inflater.inflate(R.layout.yoda_fragment_customerservices, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android forbids retaining fragments nested in another fragment, so the instance is
        // retained across configuration changes only when it sits directly under an activity.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    String getFragmentTag() {
        // The fully qualified class name gives each instance of this fragment the same tag when
        // the framework looks it up.
        return CustomerServicesFragment.class.getName();
    }
}
