/*
 * Turns raw API responses into Rx streams and decides what the UI does after a login-style
 * response. responseTransformer flatMaps each EPassportApiResponse: a successful one is re-emitted
 * once and then completed, and a failed one becomes a ServerException carrying the status code,
 * message and any verification or masked-mobile data. The handle and check methods then inspect
 * the TokenBaseModel's NeedChange flags. When a change is required, they show loading, save the
 * model as a related account and as the current token, then open a dialog or dialog fragment that
 * later calls the supplied action. Their boolean result is true when the caller should carry on
 * and false when it should stop.
 */
package com.meituan.epassport.base.rx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.epassport.base.DialogFragmentProvider;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.manage.ManagerHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.DataBaseModel;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class RxTransformer {


    /**
     * Returns false without looking at the response when there is no view or its activity is
     * destroyed. A missing response or missing data counts as nothing to change and returns true.
     */
    public static boolean handleTokenResponse(IView iView, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> action) {
        if (iView == null || LifecycleUtils.isActivityDestroyed(iView.getFragmentActivity())) {
            return false;
        }
        if (response == null || response.getData() == null) {
            return true;
        }
        return handleNeedChange(iView, response.getData(), action);
    }

    /**
     * Any one of the four NeedChange flags is enough to divert the flow; the password flags are
     * handled by checkPasswordChange instead. This path uses the secondary dialog fragment class,
     * passes the model under the bundle key "user", and forwards the fragment's result to action.
     */
    private static boolean handleNeedChange(IView iView, final TokenBaseModel model, final Action1<TokenBaseModel> action) {
        if (model != null && model.getNeedChange() != null && (model.getNeedChange().isNeedChangeContact() ||
                model.getNeedChange().isNeedChangeName() ||
                model.getNeedChange().isNeedChangeLogin() ||
                model.getNeedChange().isNeedChangeRepetition())) {
            iView.showLoading();
            EPassportPersistUtil.addRelatedAccount(model);
            EPassportPersistUtil.saveTokenBaseModel(model);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", model);
            // If showing the fragment throws, the exception is printed and false is still
            // returned, so the caller stops in both cases.
            try {
                DialogFragmentProvider.showDialogFragment(iView.getFragmentActivity().getSupportFragmentManager(),
                        ManagerHelper.getManager().getSecondDialogFragmentClass(), action::call, bundle);
            } catch (EpassportException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Same guards as handleTokenResponse, but checks the password flags with the alert-dialog path
     * enabled.
     */
    public static boolean handlePasswordResponse(IView iView, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> action) {
        if (iView == null || LifecycleUtils.isActivityDestroyed(iView.getFragmentActivity())) {
            return false;
        }
        if (response == null || response.getData() == null) {
            return true;
        }
        return checkPasswordChange(iView, response.getData(), action, true);
    }

    /**
     * showRainbow picks the path. When it is true, the reminder flag shows an alert with both
     * go-change and continue-login, and the required flag shows one with go-change only. When it
     * is false, the reminder flag is ignored and the required flag goes straight to the dialog
     * fragment. The reminder check runs first, so a model with both flags gets the alert that
     * allows continuing.
     */
    public static boolean checkPasswordChange(IView iView, final TokenBaseModel model,
                                              final Action1<TokenBaseModel> action, boolean showRainbow) {
        if (iView == null || LifecycleUtils.isActivityDestroyed(iView.getFragmentActivity())) {
            return false;
        }
        if (model == null || model.getNeedChange() == null) {
            return true;
        }
        NeedChangeModel changeModel = model.getNeedChange();
        if (showRainbow && changeModel.isNeedChangePasswordRemind()) {
            showPasswordDialog(iView, model, action,
                    R.string.epassport_weak_password_remind_message, R.string.epassport_weak_password_remind_go_change,
                    R.string.epassport_weak_password_remind_continue_login, true);
            return false;
        }
        if (changeModel.isNeedChangePassword()) {
            if (showRainbow) {
                showPasswordDialog(iView, model, action,
                        R.string.epassport_weak_password_remind_message, R.string.epassport_weak_password_remind_go_change, 0, false);
            } else {
                saveAndNavigate(iView, model, action);
            }
            return false;
        }
        return true;
    }

    /**
     * If onNext throws, onCompleted is skipped and the exception is passed to onError instead.
     */
    private static void emitAndComplete(Object item, Subscriber subscriber) {
        try {
            subscriber.onNext(item);
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * The "null" fallback is used only for the log line; the error itself falls back to the
     * localized data-load text.
     */
    private static Observable mapResponse(EPassportApiResponse response) {
        LogUtils.e("RxTransformer", "response code:" + response.getStatusCode() + " ,response message:" +
                response.getStatusMessage("null"));
        // On success, the whole response is re-emitted, not just its data.
        if (response.isSuccess()) {
            return createObservable(response);
        }
        ServerException error = new ServerException(response.getStatusCode(), response.getStatusMessage(
                StringUtils.getAppString(R.string.epassport_error_data_load)));
        // The TokenBaseModel and DataBaseModel checks are independent, so data matching both types
        // gets the masked mobile and also the verification details.
        if (response.getData() != null) {
            if (response.getData() instanceof TokenBaseModel) {
                TokenBaseModel baseModel = (TokenBaseModel) response.getData();
                if (baseModel != null && baseModel.getBizAcct() != null && !TextUtils.isEmpty(baseModel.getBizAcct().getMaskMobile())) {
                    error.setMaskMobile(baseModel.getBizAcct().getMaskMobile());
                }
            }
            if (response.getData() instanceof DataBaseModel) {
                DataBaseModel data = (DataBaseModel) response.getData();
                if (data != null) {
                    error.setModel(data);
                    // When verification info is present, the verify request code is stored as both
                    // the request code and the captcha token, but only if it is non-empty. The
                    // type, second-verify flag and ticket are copied either way.
                    if (data.getNeedVerity() != null) {
                        if (!TextUtils.isEmpty(data.getNeedVerity().getVerifyRequestCode())) {
                            error.setRequestCode(data.getNeedVerity().getVerifyRequestCode());
                            error.setCaptchaToken(data.getNeedVerity().getVerifyRequestCode());
                        }
                        error.setExtraInfo(data.getNeedVerity().getVerifyType());
                        error.setSecondVerify(data.getNeedVerity().isSecondVerify());
                        error.setTicket(data.getTicket());
                    } else {
                        // With no verification info, and likewise with no data at all, the request
                        // code is set to empty.
                        error.setRequestCode("");
                    }
                }
            }
        } else {
            error.setRequestCode("");
        }
        return Observable.error(error);
    }

    /**
     * MobileSwitchResponse is passed where a TokenBaseModel is expected, so a mobile-switch result
     * goes through the same need-change check as a token response.
     */
    public static boolean handleMobileSwitchResponse(IView iView, EPassportApiResponse<MobileSwitchResponse> response, Action1<TokenBaseModel> action) {
        if (iView == null || LifecycleUtils.isActivityDestroyed(iView.getFragmentActivity())) {
            return false;
        }
        if (response == null || response.getData() == null) {
            return true;
        }
        return handleNeedChange(iView, response.getData(), action);
    }

    /**
     * Uses showRainbow false: the reminder flag is ignored, and a required change opens the dialog
     * fragment with no alert first.
     */
    public static boolean checkMobileSwitchPassword(IView iView, EPassportApiResponse<MobileSwitchResponse> response, Action1<TokenBaseModel> action) {
        if (iView == null || LifecycleUtils.isActivityDestroyed(iView.getFragmentActivity())) {
            return false;
        }
        if (response == null || response.getData() == null) {
            return true;
        }
        return checkPasswordChange(iView, response.getData(), action, false);
    }

    /**
     * The model is saved before the alert appears, so the token is stored whichever button is
     * pressed. The alert cannot be cancelled, and its positive button always opens the primary
     * dialog fragment. A negative of 0 omits the second button. Otherwise, dialog true makes that
     * button call action with the model, and dialog false makes it only dismiss the alert.
     */
    private static void showPasswordDialog(IView iView, final TokenBaseModel model, final Action1<TokenBaseModel> action,
                                           int message, int positive, int negative, boolean dialog) {
        iView.showLoading();
        EPassportPersistUtil.addRelatedAccount(model);
        EPassportPersistUtil.saveTokenBaseModel(model);
        AlertDialog.Builder builder = new AlertDialog.Builder(iView.getFragmentActivity())
                .setMessage(message)
                .setPositiveButton(positive, (dialogInterface, i) -> onDialogConfirm(iView, action, dialogInterface, i))
                .setCancelable(false);
        if (negative != 0) {
            if (dialog) {
                builder.setNegativeButton(negative, (dialogInterface, i) -> onDialogContinue(action, model, dialogInterface, i));
            } else {
                builder.setNegativeButton(negative, null);
            }
        }
        builder.create().show();
    }

    /**
     * Does the same saving as showPasswordDialog, but skips the alert step.
     */
    private static void saveAndNavigate(IView iView, final TokenBaseModel model, final Action1<TokenBaseModel> action) {
        iView.showLoading();
        EPassportPersistUtil.addRelatedAccount(model);
        EPassportPersistUtil.saveTokenBaseModel(model);
        showDialogFragment(iView, action);
    }

    /**
     * Uses the primary dialog fragment class with no arguments; an EpassportException from the
     * provider is caught and dropped.
     */
    private static void showDialogFragment(IView iView, Action1<TokenBaseModel> action) {
        try {
            DialogFragmentProvider.showDialogFragment(
                    iView.getFragmentActivity().getSupportFragmentManager(),
                    ManagerHelper.getManager().getDialogFragmentClass(), action::call, null);
        } catch (EpassportException ignore) {
        }
    }

    /**
     * Nothing is emitted until subscription, and each subscriber receives the same data item.
     */
    private static <T> Observable<T> createObservable(T data) {
        return Observable.create(subscriber -> emitAndComplete(data, subscriber));
    }

    /**
     * For use with compose(): the response type stays the same, but responses that are not
     * successful become errors.
     */
    public static <T> Observable.Transformer<EPassportApiResponse<T>, EPassportApiResponse<T>> responseTransformer() {
        return observable -> flatMapResponse(observable);
    }

    /**
     * Raw types let the flatMap accept any EPassportApiResponse, whatever its data type.
     */
    private static Observable flatMapResponse(Observable observable) {
        return observable.flatMap((Func1<EPassportApiResponse, Observable>) response -> mapResponse(response));
    }

    /**
     * The click opens the primary dialog fragment, with action as its callback.
     */
    private static void onDialogConfirm(IView iView, Action1 action, DialogInterface dialogInterface, int i) {
        showDialogFragment(iView, action);
    }

    /**
     * Hands the already saved model to action, skipping the password change.
     */
    private static void onDialogContinue(Action1 action, TokenBaseModel model, DialogInterface dialogInterface, int i) {
        action.call(model);
    }
}
