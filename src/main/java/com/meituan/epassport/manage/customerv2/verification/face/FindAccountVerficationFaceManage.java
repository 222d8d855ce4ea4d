/*
 * Drives the legal-person face check step of account recovery, sitting between the fragment (the
 * manage view) and the presenter. submitLegalPerson stores the entered name and ID number and asks
 * the presenter to check them. A server error with code 2031 starts the Yoda face check with the
 * request code carried by that error, and its result is submitted together with the stored name
 * and ID number. The submit outcome is read in onSubmitError, where code 2002 tells the view
 * verification passed. Account ID and find category are read from the shared view model on every
 * call.
 */
package com.meituan.epassport.manage.customerv2.verification.face;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customerv2.CustomerPointUtils;
import com.meituan.epassport.manage.customerv2.viewModel.FindAccountViewModelManager;

public class FindAccountVerficationFaceManage implements IFindAccountVerficationFaceView {

    private IFindAccountVerficationFaceManageView view;
    private IFindAccountVerficationFacePresenter presenter;
    /**
     * Kept from submitLegalPerson so the face-check callback, which runs later, can send the same
     * values. They stay null if only queryVerifyStatus has run.
     */
    private String legalPersonName;
    private String legalPersonIdNumber;

    /**
     * Checks the account without legal-person fields. The answer is handled by onVerifyError like
     * any check request.
     */
    public void queryVerifyStatus() {
        String accountId = FindAccountViewModelManager.getAccountId(getFragmentActivity());
        String findCategory = FindAccountViewModelManager.getFindCategory(getFragmentActivity());
        presenter.checkAccount(accountId, findCategory);
    }

    public FindAccountVerficationFaceManage(IFindAccountVerficationFaceManageView manageView) {
        this.view = manageView;
        // The presenter is created here because every public method of this class calls it.
        initPresenter();
    }


    @Override
    public void onVerifyError(Throwable e) {
        if (e instanceof ServerException) {
            // 2031: the server asks for a face check before continuing
            if (((ServerException) e).getCode() == 2031) {
                try {
                    // The listener runs after the user finishes, cancels or fails the face check
                    // started with the request code from the ServerException.
                    YodaConfirm.getInstance(getFragmentActivity(), new YodaResponseListener() {

                        @Override
                        public void onYodaResponse(String requestCode, String responseCode) {
                            // Sends the face check's request and response codes along with the
                            // name and ID number stored by submitLegalPerson. Account ID and
                            // category are read again from the view model.
                            presenter.submitVerifyInfo(FindAccountViewModelManager.getAccountId(getFragmentActivity()),
                                    FindAccountViewModelManager.getFindCategory(getFragmentActivity()),
                                    legalPersonName, legalPersonIdNumber, requestCode, responseCode);
                        }

                        @Override
                        public void onCancel(String s) {
                            ToastUtil.showToast(getFragmentActivity(), "取消人脸验证");

                        }

                        @Override
                        public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {
                            ToastUtil.showToast(getFragmentActivity(), "人脸验证异常");
                        }
                    }).startConfirm(((ServerException) e).getRequestCode());
                } catch (Exception exception) {
                    // An exception thrown while starting the face check shows the same toast as a
                    // face check error.
                    ToastUtil.showToast(getFragmentActivity(), "人脸验证异常");
                }

            } else {
                // Any other server code shows the server's own message.
                ToastUtil.showToast(getFragmentActivity(), ((ServerException) e).getErrorMessage());
            }
            // Reported for every server error, whether the face check was started or a toast was
            // shown. Errors that are not a ServerException get a generic toast and no report.
            CustomerPointUtils.reportClickWithResult(getFragmentActivity(), "42252051","c_merchant_040rjogi","b_merchant_o25s5p8l_mc",((ServerException) e).code);
        } else {
            ToastUtil.showToast(getFragmentActivity(), "网络异常，请稍后重试");
        }
    }


    /**
     * Submit outcomes arrive only through this error path, because the presenter's onNext for a
     * submit only calls showLoading. A pass is therefore signalled as a ServerException with code
     * 2002.
     */
    @Override
    public void onSubmitError(Throwable e) {
        // Any error that is not a ServerException shows a generic toast.
        if (e instanceof ServerException) {
            // 2002: verification passed
            if (((ServerException) e).getCode() == 2002) {
                view.onVerifyPassed();
            } else {
                ToastUtil.showToast(getFragmentActivity(), ((ServerException) e).getErrorMessage());
            }
        } else {
            ToastUtil.showToast(getFragmentActivity(), "网络异常，请稍后重试");
        }

    }

    /**
     * The values are stored before the request, so a 2031 answer can reuse them when the face
     * check returns.
     */
    public void submitLegalPerson(String name, String idCard) {
        this.legalPersonName = name;
        this.legalPersonIdNumber = idCard;
        String accountId = FindAccountViewModelManager.getAccountId(getFragmentActivity());
        String findCategory = FindAccountViewModelManager.getFindCategory(getFragmentActivity());
        presenter.checkLegalPerson(accountId, findCategory, name, idCard);

    }

    private void initPresenter() {
        presenter = new FindAccountVerficationFacePresenter(this);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    /**
     * The activity always comes from the manage view, so view model reads and toasts use the
     * fragment's current activity.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return view.getFragmentActivity();
    }
}
