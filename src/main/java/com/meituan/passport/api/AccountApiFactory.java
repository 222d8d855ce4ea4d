package com.meituan.passport.api;

import com.meituan.passport.utils.NetUtils;

/**
 * Makes the account API of the sign-in server that PassportConfig points at.
 */
public final class AccountApiFactory {

    private static final AccountApiFactory INSTANCE = new AccountApiFactory();

    public static AccountApiFactory getInstance() {
        return INSTANCE;
    }

    public AccountApi create() {
        return NetUtils.getAccountApi();
    }
}
