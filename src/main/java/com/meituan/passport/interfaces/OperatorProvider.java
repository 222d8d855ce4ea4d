/*
 * Operator capability contract: lets login code check support, trigger a switch from an activity,
 * exchange callbacks and read a phone number string.
 */
package com.meituan.passport.interfaces;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.LoginActivity;
import com.meituan.passport.plugins.OperatorSwitchCallback;

public interface OperatorProvider {

    OperatorSwitchCallback getSwitchCallback(Context context);

    void switchOperator(FragmentActivity activity);

    boolean isOperatorSupported();

    void setPreLoginCallback(LoginActivity.PreLoginCallback callback);

    String getChinaMobileSecurityPhone();
}
