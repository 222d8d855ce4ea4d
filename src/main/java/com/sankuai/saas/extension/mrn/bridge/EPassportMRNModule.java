/*
 * Bridges EPassport account flows to JavaScript under the name "epassport": login by account or
 * SMS, phone binding and change, and password recovery. Every method that takes a promise first
 * needs a current Activity and rejects with code -1 when there is none. Otherwise it looks up
 * EPassportAccountService from BundlePlatform and passes the activity, the arguments and the
 * promise wrapped in MRNPromiseWrapper, so the service settles the JavaScript promise itself.
 * ReadableMap extras are converted to string maps with MRNConvertUtils before the call.
 */
package com.sankuai.saas.extension.mrn.bridge;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.epassport.thirdparty.EPassportThirdPartyManager;
import com.sankuai.saas.biz.account.trantor.EPassportAccountService;
import com.sankuai.saas.extension.mrn.utils.MRNConvertUtils;
import com.sankuai.saas.extension.mrn.wrapper.MRNPromiseWrapper;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

/**
 * <p>EPassport MRN 桥接
 * <p>
 *
 */
@ReactModule(name = EPassportMRNModule.MODULE_NAME)
public class EPassportMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "epassport";

    public EPassportMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Passes the name and phone number to bindPhone; the result reaches JavaScript through the
     * wrapped promise.
     */
    @ReactMethod
    public void bindMobile(String name, String phoneNum, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.bindPhone(activity, name, phoneNum, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Starts password recovery with realName and the extra data converted to a string map.
     */
    @ReactMethod
    public void findPassword(String accountName, String realName, ReadableMap extraData, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            Map<String, String> extra = MRNConvertUtils.toStringMap(extraData);
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.findPassword(activity, realName, extra, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Asks the service for the masked mobile number of accountName, with the extra data converted
     * to strings.
     */
    @ReactMethod
    public void getAccountMaskMobile(String accountName, ReadableMap extraData, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            Map<String, String> extra = MRNConvertUtils.toStringMap(extraData);
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.getAccountMaskMobile(activity, accountName, extra, new MRNPromiseWrapper(promise));

        }
    }

    /**
     * Logs in with account name and password; success or failure is reported through the wrapped
     * promise.
     */
    @ReactMethod
    public void loginByAccount(String accountName, String password, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.loginByAccount(activity, accountName, password, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Logs in with a phone number and the SMS code that was sent to it.
     */
    @ReactMethod
    public void loginBySMS(String phoneNum, String smsCode, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.loginBySMS(activity, phoneNum, smsCode, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Opens the QR scan screen through EPassportThirdPartyManager. There is no promise, so when no
     * activity exists the call silently does nothing and JavaScript learns nothing.
     */
    @ReactMethod
    public void loginWebByScan() {
        if (getCurrentActivity() != null) {
            EPassportThirdPartyManager.openScanQr(getCurrentActivity());
        }
    }

    /**
     * Passes sigma and the new password to the service's modifyPassword.
     */
    @ReactMethod
    public void modifyPassword(String sigma, String newPassword, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.modifyPassword(activity, sigma, newPassword, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Resending uses the same service call as sendFindPasswordSMS, but passes sigma where that
     * method passes the account name.
     */
    @ReactMethod
    public void resendFindPasswordSMS(String sigma, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.sendFindPasswordSMS(activity, sigma, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Requests the password-recovery SMS for accountName.
     */
    @ReactMethod
    public void sendFindPasswordSMS(String accountName, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.sendFindPasswordSMS(activity, accountName, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Requests an SMS login code for phoneNum.
     */
    @ReactMethod
    public void sendLoginSMSCode(String phoneNum, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.sendLoginSMSCode(activity, phoneNum, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Sends an SMS code to the new phone number through sendNewPhoneSMS.
     */
    @ReactMethod
    public void sendNewPhoneSMSCode(String phone, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.sendNewPhoneSMS(activity, phone, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Sends an SMS code to the old phone number through sendOldPhoneSMS.
     */
    @ReactMethod
    public void sendOldPhoneSMSCode(String phone, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.sendOldPhoneSMS(activity, phone, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Checks the recovery SMS code for accountName, with extras flattened to a string map.
     */
    @ReactMethod
    public void verifyFindPasswordSMS(String accountName, String smsCode, ReadableMap extraData, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            Map<String, String> extra = MRNConvertUtils.toStringMap(extraData);
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.verifyFindPasswordSMS(activity, accountName, smsCode, extra, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Checks the SMS code received on the new phone number.
     */
    @ReactMethod
    public void verifyNewPhoneSMSCode(String phoneNum, String smsCode, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.verifyNewPhoneSMS(activity, phoneNum, smsCode, new MRNPromiseWrapper(promise));
        }
    }

    /**
     * Checks the SMS code received on the old phone number.
     */
    @ReactMethod
    public void verifyOldPhoneSMSCode(String phoneNum, String smsCode, Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "页面异常");
        } else {
            EPassportAccountService accountService = BundlePlatform.getService(EPassportAccountService.class);
            accountService.verifyOldPhoneSMS(activity, phoneNum, smsCode, new MRNPromiseWrapper(promise));
        }
    }
}
