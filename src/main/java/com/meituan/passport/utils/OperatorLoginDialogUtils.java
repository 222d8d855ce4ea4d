/*
 * Shows the carrier one-key login dialog and records two login-source events tied to that dialog
 * through Utils.recordLoginSource.
 */
package com.meituan.passport.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.LoginActivity;

import java.util.Map;

public class OperatorLoginDialogUtils {

    public static final String TYPE_KEY = "type";

    public static final String CATE_PAGE_KEY = "cate_page";

    /**
     * The dialog appears only when the display type is DISPLAY_TYPE_OPERATOR and the activity is a
     * LoginActivity, and is silently skipped otherwise. runOnUiThread lets this be called from a
     * worker thread.
     */
    public static void showDialogIfOperatorLogin(final FragmentActivity fragmentActivity) {
        if (PassportDisplayUtils.getDisplayType() == PassportConstants.DISPLAY_TYPE_OPERATOR
                && fragmentActivity instanceof LoginActivity) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ServiceLoaderUtils.showOperatorLoginDialog((LoginActivity) fragmentActivity);
                }
            });
        }
    }

    public static void logOperatorDialogDefault(Context context, Map<String, String> loginInfo) {
        Utils.recordLoginSource(context, PassportConstants.OPERATOR_LOGIN_DIALOG_DEFAULT, loginInfo);
    }

    /**
     * Unlike the default event, no login info map is attached here, so null is passed.
     */
    public static void logOperatorDialogToOther(Context context) {
        Utils.recordLoginSource(context, PassportConstants.OPERATOR_LOGIN_DIALOG_TO_OTHER, null);
    }

}
