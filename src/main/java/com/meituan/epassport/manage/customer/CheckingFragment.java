/*
 * Shows the final, submitted page of the customer flow. A theme-tinted next button hands
 * completion to the host activity through OnCustomerStepCallBack, and a back press closes the
 * activity. The title is set when the view is created and again whenever the fragment is shown
 * after being hidden.
 */
package com.meituan.epassport.manage.customer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.track.StatUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.viewModel.CustomerViewModelManager;

import java.util.HashMap;
import java.util.Map;

public class CheckingFragment extends BaseFragment implements IBackPressed {
    private OnCustomerStepCallBack callBack;
    private TextView nextButton;

    private void initNextButton(View view) {
        nextButton = (TextView) view.findViewById(R.id.next_btn);
        // SRC_IN keeps the drawable's shape and replaces its colors with the theme color.
        nextButton.getBackground().setColorFilter(BizThemeManager.theme.getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    private void onNextClicked(View view) {
        if (callBack != null) {
            callBack.onFinish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerStepCallBack, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        callBack = (OnCustomerStepCallBack) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide do not recreate the view, so onViewCreated does not run again; the title
        // is restored here instead.
        if (!hidden) {
            getActivity().setTitle("提交成功");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> customMap = new HashMap<>();
        // The customer id is nested under "custom", while the check type sits at the top level of
        // the tracked map.
        customMap.put("customer_ID", CustomerViewModelManager.getCustomerId(getActivity()));
        map.put("type", CustomerViewModelManager.getCheckType(getActivity()));
        map.put("custom", customMap);
        StatUtil.trackPageStart("42163125", "c_merchant_51ow0umu", map);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("提交成功");
        initNextButton(view);
        setListeners();
    }

    private void setListeners() {
        nextButton.setOnClickListener(view -> onNextClicked(view));
    }

    @Override
    public boolean interceptBack() {
        // Back finishes the host activity outright, and true is returned for every press.
        getActivity().finish();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_checking_layout, container, false);
    }

}
