/*
 * Implements the EPassport account operations by forwarding each call to one of four adapters:
 * login, find-password, modify-password and bind-phone. Every method checks that the activity and
 * promise are non-null, builds a new adapter bound to them, and hands the user input to one
 * adapter method. Nothing in this class links one step of a multi-step flow, such as finding a
 * password or binding a phone, to the next; what a later step needs arrives through its arguments
 * and params. The methods return nothing, and the outcome travels through the promise given to the
 * adapter.
 */
package com.sankuai.saas.biz.account.trantor;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sankuai.saas.biz.account.trantor.adapter.EPassportBindPhoneAdapter;
import com.sankuai.saas.biz.account.trantor.adapter.EPassportFindPasswordAdapter;
import com.sankuai.saas.biz.account.trantor.adapter.EPassportLoginAdapter;
import com.sankuai.saas.biz.account.trantor.adapter.EPassportModifyPasswordAdapter;
import com.sankuai.saas.biz.common.bridge.MRNPromise;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Map;

/**
 * Registered under EPassportAccountService, the same interface TrantorAccountActivator registers
 * an instance for by hand.
 */
@Service(service = EPassportAccountService.class)
public final class EPassportAccountServiceImpl extends ABundleService implements EPassportAccountService {

    @Override
    public void loginByAccount(@NonNull Activity activity, String account, String password, @NonNull MRNPromise promise) {
        // Only the activity and promise are checked; account and password reach the adapter as
        // given, so null or empty input is left to the adapter.
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        // A new adapter per call ties its work to this activity and this promise only.
        EPassportLoginAdapter adapter = new EPassportLoginAdapter(activity, promise);
        adapter.loginByPassword(account, password);
    }

    @Override
    public void loginBySMS(@NonNull Activity activity, String phone, String smsCode, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportLoginAdapter adapter = new EPassportLoginAdapter(activity, promise);
        adapter.loginBySmsCode(phone, smsCode);
    }

    @Override
    public void sendLoginSMSCode(@NonNull Activity activity, String phone, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportLoginAdapter adapter = new EPassportLoginAdapter(activity, promise);
        adapter.sendLoginSmsCode(phone);
    }

    @Override
    public void getAccountMaskMobile(@NonNull Activity activity, String maskedAccount, Map<String, String> params, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        // Looking up the masked mobile of an account goes through the find-password adapter's
        // submitAccount step, not the login adapter.
        EPassportFindPasswordAdapter adapter = new EPassportFindPasswordAdapter(activity, promise);
        adapter.submitAccount(maskedAccount, params);
    }

    @Override
    public void modifyPassword(@NonNull Activity activity, String oldPassword, String password, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportModifyPasswordAdapter adapter = new EPassportModifyPasswordAdapter(activity, promise);
        // The old password goes first, then the new one.
        adapter.resetPassword(oldPassword, password);
    }



    /**
     * The second argument, named phone in the interface, is treated here as a user name and passed
     * to verifyAccount.
     */
    @Override
    public void sendFindPasswordSMS(@NonNull Activity activity, String userName, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportFindPasswordAdapter adapter = new EPassportFindPasswordAdapter(activity, promise);
        adapter.verifyAccount(userName);
    }

    @Override
    public void verifyFindPasswordSMS(@NonNull Activity activity, String userName, String code, Map<String, String> params, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportFindPasswordAdapter adapter = new EPassportFindPasswordAdapter(activity, promise);
        // The adapter takes the code before the user name, the reverse of this method's parameter
        // order.
        adapter.submitSmsCode(code, userName, params);
    }

    @Override
    public void findPassword(@NonNull Activity activity, String password, Map<String, String> params, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportFindPasswordAdapter adapter = new EPassportFindPasswordAdapter(activity, promise);
        // The value is passed to resetPassword unchanged together with params; no hashing happens
        // in this method.
        adapter.resetPassword(password, params);
    }

    @Override
    public void sendOldPhoneSMS(@NonNull Activity activity, String phone, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportBindPhoneAdapter adapter = new EPassportBindPhoneAdapter(activity, promise);
        adapter.requestCode(phone);
    }

    @Override
    public void verifyOldPhoneSMS(@NonNull Activity activity, String smsCode, String modifyPwd, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportBindPhoneAdapter adapter = new EPassportBindPhoneAdapter(activity, promise);
        // The interface's action argument, which tells old and new phone apart, arrives here as
        // modifyPwd and is passed through unchanged.
        adapter.verifySmsCode(smsCode, modifyPwd);
    }

    @Override
    public void sendNewPhoneSMS(@NonNull Activity activity, String phone, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportBindPhoneAdapter adapter = new EPassportBindPhoneAdapter(activity, promise);
        // The new-phone request uses requestSmsCode, while sendOldPhoneSMS uses requestCode on the
        // same adapter type.
        adapter.requestSmsCode(phone);
    }

    @Override
    public void verifyNewPhoneSMS(@NonNull Activity activity, String phone, String smsCode, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportBindPhoneAdapter adapter = new EPassportBindPhoneAdapter(activity, promise);
        // Verifying the new phone calls onBindSuccess2 with the phone and code.
        adapter.onBindSuccess2(phone, smsCode);
    }

    @Override
    public void bindPhone(@NonNull Activity activity, String oldPhoneTicket, String newPhoneTicket, @NonNull MRNPromise promise) {
        Preconditions.requireNonNull(activity);
        Preconditions.requireNonNull(promise);

        EPassportBindPhoneAdapter adapter = new EPassportBindPhoneAdapter(activity, promise);
        // Both tickets are passed in order, old first, then new.
        adapter.bindPhone(oldPhoneTicket, newPhoneTicket);
    }
}
