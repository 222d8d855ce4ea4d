/*
 * Runs the electronic-license step of the find-account flow: the next button queries the server, a
 * 2029 error carrying a QR code launches a mini program, and afterwards the fragment fetches the
 * license and then submits it. The sequence and qrPending fields carry state between these steps
 * so onResume knows to fetch the license. A 2051 license error opens a dialog offering to retry or
 * query again, and a 2002 submit error advances the host's step flow and pops this fragment.
 * FindAccountViewModelManager supplies the account id and find category.
 */
package com.meituan.epassport.manage.customerv2.verification.telicense;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.ElicenseQrCode;
import com.meituan.epassport.base.thirdparty.miniprogram.EPassportWXMiniProgramPresentDelegate;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.ui.basedialog.BaseDialog;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationTelicenseFragment extends BaseFragment implements IFindAccountVerficationTelicenseView, IEPassportWXMiniProgramView {
    private OnCustomerFindStepCallBack callBack;
    private TextView preBtn;
    private TextView nextBtn;

    private IFindAccountVerficationTelicensePresenter presenter;
    private IEPassportWXMiniProgramPresenter miniProgramPresenter;
    private String sequence;
    private BaseDialog dialog;

    // true while the license check should be retried on resume
    private boolean qrPending = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_license_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to implement OnCustomerFindStepCallBack; otherwise
        // attaching throws ClassCastException.
        callBack = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both presenters are created once per fragment instance and receive this fragment as
        // their view.
        presenter = new FindAccountVerficationTelicensePresenter(this);
        miniProgramPresenter = new EPassportWXMiniProgramPresentDelegate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        miniProgramPresenter.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both conditions hold only after showElicenseQrCode launched the mini program and before
        // onELicenseSuccess clears the flag, so the first resume after the launch fetches the
        // license; a failed fetch leaves qrPending true, so the next resume retries.
        if (!TextUtils.isEmpty(sequence) && qrPending) {
            presenter.requestELicense(sequence);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a page view each time the fragment starts.
        CustomerPointUtils.reportView(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d9iijej7_mv");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClickListeners();
    }

    private void bindViews(View view) {
        preBtn = view.findViewById(R.id.pre_btn);
        nextBtn = view.findViewById(R.id.next_btn);
    }

    private void bindClickListeners() {
        // throttleFirst keeps the first click in each one-second window, so a double tap 300 ms
        // apart sends one query.
        RxView.clicks(preBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onPreClick);
        RxView.clicks(nextBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNextClick);
    }

    private void onPreClick(Void unused) {
        // Without a host callback the back button does nothing.
        if (null != callBack) {
            callBack.onStepBack();
        }
    }

    private void onNextClick(Void unused) {
        // Starts the flow: the query's error path delivers the QR code to showElicenseQrCode.
        presenter.queryVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(getFragmentActivity()));
        CustomerPointUtils.reportClick(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");
    }

    /**
     * showLoading maps to showProgress(false) and hideLoading to showProgress(true); the presenter
     * calls hideLoading on subscribe and showLoading on each result.
     */
    @Override
    public void showLoading() {
        showProgress(false);
    }

    @Override
    public void hideLoading() {
        showProgress(true);
    }

    @Override
    public void showElicenseQrCode(Throwable t) {
        // Throwables that are not ServerException produce no feedback here, as in the other two
        // error handlers.
        if (t instanceof ServerException) {
            ServerException error = (ServerException) t;
            if (error.getCode() == 2029) {
                final ElicenseQrCode elicenseQrCode = error.getModel().getElicenseQrCode();
                if (null != elicenseQrCode) {
                    // The sequence is kept for requestELicense and submitVerifyInfo, and qrPending
                    // is set before launching so onResume picks up the return.
                    sequence = elicenseQrCode.getSequence();
                    qrPending = true;
                    miniProgramPresenter.launchMiniProgram(
                            elicenseQrCode.getMiniProgramId(),
                            elicenseQrCode.getQrCodeStr(),
                            0);
                } else {
                    // Code 2029 without a QR code, like any other server code, shows the server
                    // message and cancels a pending retry.
                    ToastUtil.showToast(getContext(), error.getErrorMessage());
                    qrPending = false;
                }
            } else {
                ToastUtil.showToast(getContext(), error.getErrorMessage());
                qrPending = false;
            }
        }
    }

    @Override
    public void showLicenseError(Throwable t) {
        if (t instanceof ServerException) {
            ServerException error = (ServerException) t;
            if (error.getCode() == 2051) {
                // Any dialog still held from an earlier failure is dismissed first so only one is
                // kept.
                if (dialog != null) {
                    dialog.dismissAllowingStateLoss();
                    dialog = null;
                }
                // Of the three buttons, the first has an empty listener, the second retries the
                // license fetch with the stored sequence, and the third reruns queryVerify, which
                // can return a fresh QR code and relaunch the mini program.
                dialog = new BaseDialog.Builder<>()
                        .setTitle("未获取电子营业执照信息")
                        .setContentText("请确认电子营业执照是否已授权，如未授权，请先进行授权操作")
                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                        .addButtonText("取消", 0, new BaseDialog.OnButtonClickListener() {

                            @Override
                            public void onButtonClick(BaseDialog baseDialog) {

                            }
                        })
                        .addButtonText("我已授权", 0, new BaseDialog.OnButtonClickListener() {

                            @Override
                            public void onButtonClick(BaseDialog baseDialog) {
                                presenter.requestELicense(sequence);
                            }
                        })
                        .addButtonText("去授权", 1, new BaseDialog.OnButtonClickListener() {

                            @Override
                            public void onButtonClick(BaseDialog baseDialog) {
                                presenter.queryVerify(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                                        FindAccountViewModelManager.getFindCategory(getFragmentActivity()));
                                CustomerPointUtils.reportClick(getFragmentActivity(), "42252051", "c_merchant_040rjogi", "b_merchant_3vm40atx_mc");
                            }
                        }).create();
                dialog.showDialog(getFragmentActivity());
            } else {
                ToastUtil.showToast(getContext(), error.getErrorMessage());
            }
        }
    }

    @Override
    public void onSubmitError(Throwable t) {
        if (t instanceof ServerException) {
            ServerException error = (ServerException) t;
            // Code 2002 is the only path here that advances the step: with a host callback the
            // flow moves forward and this fragment is popped; without one nothing happens.
            if (error.getCode() == 2002) {
                if (null != callBack) {
                    callBack.onStepForward();
                    getFragmentManager().popBackStack();
                }
            } else {
                ToastUtil.showToast(getContext(), error.getErrorMessage());
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onELicenseSuccess() {
        // Clearing qrPending first stops onResume from fetching the license again, then the stored
        // sequence is submitted.
        qrPending = false;
        presenter.submitVerifyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                FindAccountViewModelManager.getFindCategory(getFragmentActivity()), sequence);
    }
}
