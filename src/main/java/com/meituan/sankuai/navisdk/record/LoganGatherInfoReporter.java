/*
 * Reports a failure during record gathering. It always writes a warning to the Logan log, and
 * shows a toast only when the SDK runs in its debug environment and the playback legacy flag is
 * set.
 */
package com.meituan.sankuai.navisdk.record;

import android.content.Context;

import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.playback.PlaybackConstants;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class LoganGatherInfoReporter {

    private static final String LOG_TAG = "GatherInfoReporter";

    public static String[] PLAYBACK_ERROR_KEYS = {"PlaybackErrorInfo"};


    public static void reportGatherException(Context context, Throwable str) {
        LoganProxy.w("MtNavi-" + LOG_TAG + "⚠️回溯采集异常 , str = [" + str + "]", 3);
        if (MtNaviConst.isNaviSDKDebugEnv() && PlaybackConstants.legacyFlag) {
            ToastUtil.toast2(context, "回溯采集异常" + str.getMessage());
        }
    }


}
