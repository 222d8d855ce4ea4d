/*
 * Shows the legal-person form for the face verification step. The name comes prefilled from the
 * shared view model, and the user enters the ID card number. The next button hands both fields to
 * FindAccountVerficationFaceManage when neither is empty. Back and forward moves go to the hosting
 * activity through OnCustomerFindStepCallBack. The manage object is made in onCreate, before the
 * views exist, and calls back into onVerifyPassed and the loading methods here.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.base.staterx.StateObservable;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.view.CustomerFormEditText;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.OnCustomerFindStepCallBack;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;
import com.meituan.epassport.manage.customerv2.weight.LegalPersonNameView;

import java.util.concurrent.TimeUnit;

public class FindAccountVerificationFaceFragment extends BaseFragment implements IFindAccountVerficationFaceManageView {
    private OnCustomerFindStepCallBack stepCallback;
    private TextView preButton;
    private TextView nextButton;
    private CustomerFormEditText idCardEdit;
    private LegalPersonNameView legalPersonNameView;
    private String idCardNumber;
    private String legalPersonName;
    private FindAccountVerficationFaceManage faceManage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_face_layout, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnCustomerFindStepCallBack; otherwise this cast throws
        // ClassCastException on attach.
        stepCallback = (OnCustomerFindStepCallBack) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        faceManage = new FindAccountVerficationFaceManage(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports a page view each time the fragment starts, including on return from the
        // background.
        CustomerPointUtils.reportView(getFragmentActivity(), "c_merchant_040rjogi", "c_merchant_040rjogi", "b_merchant_d0r738za_mv");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be looked up before the click and state bindings use them.
        initViews(view);
        bindClickListeners();
    }

    private void bindClickListeners() {
        // throttleFirst keeps the first click in each one-second window and drops the rest, so a
        // double tap sends one request.
        RxView.clicks(preButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onPreClick);
        RxView.clicks(nextButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNextClick);
        // the next button follows the state of both inputs
        StateObservable.create().addObservable(legalPersonNameView.getEditText()).addObservable(idCardEdit.getEditText()).bindView(nextButton);
    }

    private void initViews(View view) {
        preButton = view.findViewById(R.id.pre_btn);
        nextButton = view.findViewById(R.id.next_btn);
        idCardEdit = view.findViewById(R.id.person_id_card_edit);
        legalPersonNameView = view.findViewById(R.id.legal_person_name);
        // The name is prefilled from the view model; the ID card field starts empty.
        legalPersonNameView.setName(FindAccountViewModelManager.getLegalPersonName(getFragmentActivity()));
    }

    private void onPreClick(Void unuse) {
        if (stepCallback != null) {
            stepCallback.onStepBack();
        }
    }

    private void onNextClick(Void unuse) {
        idCardNumber = idCardEdit.getText();
        legalPersonName = legalPersonNameView.getName();
        // If either field is empty, a toast is shown and no request is sent.
        if (TextUtils.isEmpty(idCardNumber) || TextUtils.isEmpty(legalPersonName)) {
            ToastUtil.showToast(getContext(), getString(R.string.find_account_legal_person_error));
            return;
        }
        faceManage.submitLegalPerson(legalPersonName, idCardNumber);
    }


    @Override
    public void onVerifyPassed() {
        if (stepCallback != null) {
            // The step moves forward before this fragment leaves the back stack.
            stepCallback.onStepForward();
            // After the state is saved, popping the back stack would throw IllegalStateException,
            // so in that case the fragment stays on the stack.
            if (!getFragmentManager().isStateSaved()) {
                getFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void hideLoading() {
        // The presenter calls hideLoading when a request is subscribed, so this is where the
        // progress display turns on; showLoading below turns it off.
        showProgress(true);
    }

    @Override
    public void showLoading() {
        showProgress(false);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

}
