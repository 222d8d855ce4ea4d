/*
 * Startup UI task that configures Horn when executed: it picks beta or production Shark and Pike
 * environments, sets Horn's debug flags, then calls Horn.init with a configuration backed by
 * platform services. Beta Shark needs both a beta build and the debug service's switch. Debug
 * flags come from a weak config key only in beta builds; other builds force debug off. Horn.init
 * runs after every debug call.
 */
package com.sankuai.saas.foundation.horn.inittask;

import android.app.Application;
import android.content.Context;

import com.dianping.sdk.pike.PikeGlobal;
import com.dianping.sharkpush.SharkPush;
import com.meituan.android.aurora.AuroraUITask;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.sharkpush.SharkPushServiceMgr;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.meituan.android.common.horn.extra.uuid.UUIDServiceMgr;
import com.meituan.metrics.util.DeviceUtil;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.debug.DebugService;
import com.sankuai.saas.foundation.horn.Constants;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class HornInitTask extends AuroraUITask {
    public HornInitTask(String id) {
        super(id);
    }

    public HornInitTask(String id, int priority) {
        super(id, priority);
    }

    private void initHorn() {
        // True only when the build is beta and DebugService.useBetaShark returns true; Pike and
        // SharkPush receive the same value.
        final boolean useBetaShark = SaContext.isBeta() && BundlePlatform
                .getService(DebugService.class)
                .useBetaShark();
        PikeGlobal.setTestEnv(useBetaShark);
        SharkPush.setUseBeta(useBetaShark);

        Context context = SaContext.getContext();
        if (SaContext.isBeta()) {
            // Defaults to false when the key has never been stored, so a beta build runs without
            // Horn debug until the switch is set.
            boolean isDebug = BundlePlatform
                    .getService(WeaklyConfigService.class)
                    .getBoolean("horn_debug_use_beta", false);

            Horn.debug(context, isDebug);

            // Each biz type in Constants.bizTypes gets the same flag as the global call above.
            for (String bizType : Constants.bizTypes) {
                Horn.debug(context, bizType, isDebug);
            }
        } else {
            Horn.debug(context, false);
        }

        Horn.init(context, new HornConfiguration() {
            @Override
            public int getDeviceLevel() {
                // Collapses device levels to 1 for LOW or BAD, 2 for MIDDLE, and 3 for every other
                // level.
                DeviceUtil.LEVEL level = DeviceUtil.getDeviceLevel(SaContext.getContext());
                switch (level) {
                    case LOW:
                    case BAD:
                        return 1;
                    case MIDDLE:
                        return 2;
                    default:
                        return 3;
                }
            }

            @Override
            public IUUIDService uuidService() {
                return UUIDServiceMgr.getInstance().getService();
            }

            @Override
            public RawCall.Factory callFactory() {
                Object callFactory = BundlePlatform.getService(NetworkService.class).getCallFactory();
                // The network service returns an untyped object; anything that is not a
                // RawCall.Factory, including null, yields null.
                return callFactory instanceof RawCall.Factory ? (RawCall.Factory) callFactory : null;
            }

            @Override
            public ISharkPushService sharkPushService() {
                return SharkPushServiceMgr.getInstance().getService();
            }
        });
    }

    @Override
    public void execute(Application context) {
        initHorn();
    }
}
