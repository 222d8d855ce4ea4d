/*
 * Exposes one shared AccountProvider built over the UserCenter from UserCenterSingleton. It checks
 * login state on each call, so the token and user id follow the current login rather than the
 * state at creation.
 */
package com.meituan.android.singleton;

import com.meituan.passport.UserCenter;
import com.sankuai.model.AccountProvider;

public class AccountProviderSingleton {
    private static final LazySingletonProvider<AccountProvider> accountProvider =
            new LazySingletonProvider<AccountProvider>() {
                @Override
                protected AccountProvider createInstance() {
                    UserCenter userCenter = UserCenterSingleton.getInstance();
                    return createAccountProvider(userCenter);
                }
            };

    private static AccountProvider createAccountProvider(final UserCenter userCenter) {
        return new AccountProvider() {

            @Override
            public String getToken() {
                // A logged-out user gets an empty token, and getUser is not called; getUserId
                // returns -1 in the same case.
                return userCenter.isLogin() ? userCenter.getUser().token : "";
            }

            @Override
            public long getUserId() {
                return userCenter.isLogin() ? userCenter.getUser().id : -1;
            }

        };
    }

    public static AccountProvider getAccountProvider() {
        return accountProvider.get();
    }
}
