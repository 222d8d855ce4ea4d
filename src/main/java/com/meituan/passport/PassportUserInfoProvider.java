/*
 * Reads the persisted user from the pair stored by SSOSharePrefrenceHelper and returns the pair's
 * first element cast to User, or null when no pair is stored.
 */
package com.meituan.passport;

import android.content.Context;
import android.util.Pair;

import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SSOSharePrefrenceHelper;

public class PassportUserInfoProvider {

    public static  User getUserFromPersistence(Context context) {
        Pair userSsoIdPair = SSOSharePrefrenceHelper.getUserPair(context);
        if (userSsoIdPair != null) {
            return (User) userSsoIdPair.first;
        }
        return null;
    }
}
