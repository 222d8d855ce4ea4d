/*
 * Builds the IManagerInterface that EPassportAccountManager.initManager installs, mapping
 * interface calls to this module: the dialog request opens find-password, and the getters return
 * the weak-password and sensitive-modify dialog fragments and the login-bind-phone activity.
 */
package com.meituan.epassport.manage;

import android.app.Activity;
import android.content.Context;

import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.manage.IManagerInterface;
import com.meituan.epassport.manage.loginbind.EPassportLoginBindPhoneActivity;

public class ManagerInterfaceFactory {

    public static IManagerInterface create() {
        return new IManagerInterface() {
            @Override
            public void showDialog(Context activity, int launchType) {
                // The launch type passes straight through; a context that is not a
                // FragmentActivity opens nothing.
                EPassportAccountManager.openFindPassword(activity, launchType);
            }

            @Override
            public Class<? extends SimpleDialogFragment> getDialogFragmentClass() {
                return  WeakPasswordFragment.class;
            }

            @Override
            public Class<? extends Activity> getActivityClass() {
                return EPassportLoginBindPhoneActivity.class;
            }

            @Override
            public Class<? extends SimpleDialogFragment> getSecondDialogFragmentClass() {
                return SensitiveModifyFragment.class;
            }
        };
    }
}
