/*
 * Lets supported devices switch MRN pages between portrait and landscape. A device-model check is
 * gated by remote config. A toggle flips the stored flag that MRNRouteUtil reads. Both actions are
 * logged through one preconfigured message builder.
 */
package com.sankuai.saas.foundation.mrn.util;

import android.os.Build;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.pdascancode.util.CommonUtils;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class MRNScreenOrientationUtil {

    // 默认支持切换横竖屏的设备型号
    private static final String DEFAULT_SUPPORTED_ORIENTATION_MODEL = "^(SED300)$";

    public static void changeScreenOrientation() {
        WeaklyConfigService weaklyConfigService = BundlePlatform
                .getService(WeaklyConfigService.class);
        boolean oldConfig = weaklyConfigService
                .getBoolean("screen_request_landscape_flag", false);
        // Each call stores the inverse, so calls alternate. With the false default, the first call
        // switches to landscape.
        weaklyConfigService
                .putBoolean("screen_request_landscape_flag", !oldConfig);

        // The labels come from the value before the flip: oldConfig false logs portrait to
        // landscape, and true logs the reverse.
        obtainMessage()
                .setEvent("change_screen_orientation")
                .putValue("oldOrientation", oldConfig ? "landscape" : "portrait")
                .putValue("newOrientation", oldConfig ? "portrait" : "landscape")
                .report();
    }

    public static boolean isOrientationToggleEnable() {
        String enableConfig = BundlePlatform
                .getService(HornService.class)
                .getString("empower_native_config",
                        "enable_screen_orientation_toggle",
                        DEFAULT_SUPPORTED_ORIENTATION_MODEL);
        boolean enable = CommonUtils.match(Build.MODEL, enableConfig);

        // Every check is logged with the config it matched against, including when the result is
        // false.
        obtainMessage()
                .setEvent("is_orientation_toggle_enable")
                .putValue("isEnable", enable)
                .putValue("configEnableDeviceModel", enableConfig)
                .report();

        return enable;
    }

    /**
     * Every event from this class shares the app scene, orientation module, level 2 and type 0.
     * Callers only add the event name and values.
     */
    public static IMessage obtainMessage() {
        return CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("orientation")
                .setLevel(2)
                .setType(0);
    }
}
