/*
 * Registers vendor push channels with the Push SDK. initThirdPush calls each channel's setup in a
 * fixed order, and each setup returns early when its enable flag in Constants is off. Channels
 * that need an id and key, or a key and secret, also check those values first. Registration
 * exceptions are logged at debug level and do not stop the next channel.
 */
package com.sankuai.saas.foundation.push.manager;

import android.text.TextUtils;

import com.dianping.base.push.pushservice.Push;
import com.dianping.honorpush.HonorPush;
import com.dianping.huaweipush.HuaweiPush;
import com.dianping.meizupush.MeizuPush;
import com.dianping.oppopush.OppoPush;
import com.dianping.vivopush.VivoPush;
import com.dianping.xiaomipush.XiaomiPush;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.push.Constants;

public class ThirdPushInitManager {

    private static void initHonorPush() {
        if (!Constants.ENABLE_HONOR) {
            return;
        }
        // Only exceptions thrown while building or registering the channel are caught. They are
        // logged, and the channel stays unregistered.
        try {
            Push.registerThirdPush(new HonorPush());
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init honor push error", e);
        }
    }

    private static void initHuaWeiPush() {
        if (!Constants.ENABLE_HW) {
            return;
        }
        try{
            Push.registerThirdPush(new HuaweiPush());
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init huawei push error", e);
        }
    }

    private static void initMeizuPush() {
        if (!Constants.ENABLE_MZ) {
            return;
        }
        // Missing credentials fail loudly in beta builds by throwing outside the try block. The
        // exception escapes initThirdPush and skips every channel after this one. In other builds
        // the channel is only logged and skipped.
        if (TextUtils.isEmpty(Constants.MZ_PUSH_ID) || TextUtils.isEmpty(Constants.MZ_PUSH_KEY)) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("plz config legal thirdparty meizu push key");
            } else {
                SaLogger.debug("push", "plz config legal thirdparty meizu push key");
                return;
            }
        }

        try{
            Push.registerThirdPush(new MeizuPush(Constants.MZ_PUSH_ID, Constants.MZ_PUSH_KEY));
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init meizu push error", e);
        }
    }

    private static void initOppoPush() {
        if (!Constants.ENABLE_OPPO) {
            return;
        }

        if (TextUtils.isEmpty(Constants.OPPO_PUSH_KEY) || TextUtils.isEmpty(Constants.OPPO_PUSH_SECRET)) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("plz config legal thirdparty oppo push key");
            } else {
                SaLogger.debug("push", "plz config legal thirdparty oppo push key");
                return;
            }
        }

        try{
            Push.registerThirdPush(new OppoPush(Constants.OPPO_PUSH_KEY, Constants.OPPO_PUSH_SECRET));
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init oppo push error", e);
        }
    }

    /**
     * Order matters in beta builds: a credential exception from the first, fourth or fifth step
     * stops every step after it. For example, an empty key for the fifth step leaves the sixth
     * unregistered.
     */
    public static void initThirdPush() {
        initXiaoMiPush();
        initHonorPush();
        initHuaWeiPush();
        initMeizuPush();
        initOppoPush();
        initVivoPush();
    }

    private static void initVivoPush() {
        if (!Constants.ENABLE_VIVO) {
            return;
        }
        try{
            Push.registerThirdPush(new VivoPush());
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init vivo push error", e);
        }
    }

    private static void initXiaoMiPush() {
        if (!Constants.ENABLE_MI) {
            return;
        }
        // Same credential rule as the other keyed channels. Because this step runs first, a
        // beta-build failure here stops all other registrations.
        if (TextUtils.isEmpty(Constants.MI_PUSH_ID) || TextUtils.isEmpty(Constants.MI_PUSH_KEY)) {
            if (SaContext.isBeta()) {
                throw new IllegalStateException("plz config legal thirdparty mi push key");
            } else {
                SaLogger.debug("push", "plz config legal thirdparty mi push key");
                return;
            }
        }

        try{
            Push.registerThirdPush(new XiaomiPush(Constants.MI_PUSH_ID, Constants.MI_PUSH_KEY));
        } catch (Exception e) {
            SaLogger.debugWithThrowable("push", "init xiaomi push error", e);
        }
    }
}
