/*
 * Persists navigation entry and privacy state as flags and a counter in the app's CIPStorageCenter
 * instance from FileUtil. Each getter and setter looks up the storage again on every call. When it
 * is null, getters return their documented defaults and setters silently do nothing. A getter and
 * its setter share a literal key string, so both must be changed together. requestEnterNavi reads
 * the privacy flag and either calls back at once or hands the same callback to the privacy dialog.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.app.Activity;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

/*处理首次进入的标识*/
public class MtNaviManagerHelper {
    private static final String TAG = "MtNaviManagerHelper";

    /**
     * 请求进入导航界面：已同意隐私协议时直接回调成功，否则弹出隐私弹窗
     *
     * @param activity 当前所处Activity
     * @param callBack 用户选择回调
     */
    public static void requestEnterNavi(Activity activity, DialogUtil.EnterNaviCallBack callBack) {
        // Entry succeeds immediately only once setAcceptPrivacyAgreement has stored true;
        // otherwise the dialog drives the callback.
        if (isAcceptPrivacyAgreement()) {
            callBack.onSuccess();
        } else {
            DialogUtil.showPrivacyDialog(activity, callBack);
        }
    }

    /**
     * 获取首次尝试进入导航的次数
     *
     * @return 默认是0
     */
    public static int getFirstEntranceTryTimes() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        int times = 0;
        if (storageCenter != null) {
            // A missing key or missing storage both yield 0, so callers cannot tell them apart.
            times = storageCenter.getInteger("first_entrance_try_times", 0);
        }

        return times;
    }

    /**
     * 是否同意隐私协议
     *
     * @return 默认是false
     */
    public static boolean isAcceptPrivacyAgreement() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        boolean accepted = false;
        if (storageCenter != null) {
            accepted = storageCenter.getBoolean("is_accept_privacy_agreement", false);
        }

        return accepted;
    }

    /**
     * 首次进入导航状态是否上报
     *
     * @return 默认是false
     */

    public static boolean isFirstEntranceReported() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        boolean is_first_entrance_reported = false;
        if (storageCenter != null) {
            is_first_entrance_reported = storageCenter.getBoolean("is_first_entrance_reported", false);
        }

        return is_first_entrance_reported;
    }

    /**
     * 是否首次进入导航界面
     *
     * @return 默认是true
     */
    public static boolean isFirstTimeNavi() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        boolean firstTime = true;
        if (storageCenter != null) {
            // Defaults to true, so a fresh install or unavailable storage counts as a first visit.
            firstTime = storageCenter.getBoolean("is_first_time_navi", true);
        }
        return firstTime;
    }

    /**
     * 将同意隐私协议状态保存到本地
     */
    public static void setAcceptPrivacyAgreement() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        if (storageCenter != null) {
            // Only ever writes true; nothing here clears the acceptance again.
            storageCenter.setBoolean("is_accept_privacy_agreement", true);
            LoganProxy.w(
                    "Shadow-MtNavi-MtNaviManagerHelper setAcceptPrivacyAgreement",
                    3);
        }
    }

    /**
     * 将首次进入导航结果已上报的状态保存到本地
     */
    public static void setFirstEntranceResultReported() {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        if (storageCenter != null) {
            // Unlike the other setters, this one logs before writing.
            LoganProxy.w(
                    "Shadow-MtNavi-MtNaviManagerHelper setFirstEntranceResultReported ", 3);
            storageCenter.setBoolean("is_first_entrance_reported", true);
        }
    }

    /**
     * 将进入导航界面的尝试次数保存到本地
     */
    public static void setFirstEntranceTryTimes(int times) {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        if (storageCenter != null) {
            storageCenter.setInteger("first_entrance_try_times", times);
            LoganProxy.w(
                    "Shadow-MtNavi-MtNaviManagerHelper setFirstEntranceTryTimes " + times, 3);
        }
    }

    /**
     * 将是否首次进入导航界面的状态保存到本地
     */
    public static void setEnteredNavi(boolean isEntered) {
        CIPStorageCenter storageCenter = FileUtil.getCIPS(AppProxy.getContext());
        if (storageCenter != null) {
            LoganProxy.w(
                    "Shadow-MtNavi-MtNaviManagerHelper setEnteredNavi ", 3);
            // The argument is written as is under the key read by isFirstTimeNavi, so the value
            // passed here is what that getter returns next.
            storageCenter.setBoolean("is_first_time_navi", isEntered);
        }
    }
}
