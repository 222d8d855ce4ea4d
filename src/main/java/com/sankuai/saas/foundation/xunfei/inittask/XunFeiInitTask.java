/*
 * Startup task registered as XUN_FEI_INIT_TASK. When the task framework runs it, it creates the
 * speech SDK utility from the configured app id.
 */
package com.sankuai.saas.foundation.xunfei.inittask;

import android.app.Application;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechUtility;
import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.xunfei.util.Constants;

public class XunFeiInitTask extends AuroraAsyncTask {

    public XunFeiInitTask() {

        super("XUN_FEI_INIT_TASK");
    }

    @Override
    public void execute(Application application) {

        initXunFei();
    }

    private void initXunFei() {

        // An empty app id skips SDK setup. Beta builds throw instead, and other builds continue
        // without the SDK.
        if (!TextUtils.isEmpty(Constants.APP_ID)) {
            // The SDK receives its parameters as a single "appid=<id>" string.
            SpeechUtility.createUtility(SaContext.getContext(), "appid=" + Constants.APP_ID);
        } else if (SaContext.isBeta()) {
            throw new IllegalStateException("plz set xunfei appId");
        }
    }
}
