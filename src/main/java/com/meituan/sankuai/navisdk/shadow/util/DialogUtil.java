package com.meituan.sankuai.navisdk.shadow.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.meituan.sankuai.navisdk.api.R;

/**
 * The prompts shown before navigation starts. The privacy prompt asks the user to agree to the
 * navigation service's use of location; the answer goes to the caller's callback.
 */
public class DialogUtil {

    /**
     * The user's answer to a prompt before entering navigation.
     */
    public interface EnterNaviCallBack {
        void onSuccess();

        void onFail();
    }

    /**
     * Agreeing calls onSuccess, refusing or cancelling calls onFail; either answer is given once.
     * A finishing activity can't show the prompt, which counts as a refusal.
     */
    public static void showPrivacyDialog(Activity activity, EnterNaviCallBack callBack) {
        if (activity == null || activity.isFinishing()) {
            callBack.onFail();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mtnv_privacy_title)
                .setMessage(R.string.mtnv_privacy_content)
                .setPositiveButton(R.string.mtnv_privacy_agree, (dialog, which) -> callBack.onSuccess())
                .setNegativeButton(R.string.mtnv_privacy_refuse, (dialog, which) -> callBack.onFail())
                .setOnCancelListener(dialog -> callBack.onFail())
                .show();
    }

    /**
     * A navigation is running: ending it for the new one to pointName calls onSuccess, keeping it
     * calls onFail.
     */
    public static void showSecondNaviDialog(Activity activity, String pointName, EnterNaviCallBack callBack) {
        if (activity == null || activity.isFinishing()) {
            callBack.onFail();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.mtnv_second_navi_content, pointName != null ? pointName : ""))
                .setPositiveButton(R.string.mtnv_second_navi_confirm, (dialog, which) -> callBack.onSuccess())
                .setNegativeButton(R.string.mtnv_second_navi_cancel, (dialog, which) -> callBack.onFail())
                .setOnCancelListener(dialog -> callBack.onFail())
                .show();
    }
}
