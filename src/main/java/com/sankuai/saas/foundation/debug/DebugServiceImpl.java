/*
 * Implements the debug service by reading switches from WeaklyConfigService and managing two debug
 * entrances, a notification and a floating view. Each query looks up the config service again on
 * every call and passes a hard-coded default along with its key. Showing always tears down
 * existing entrances first, so repeated show calls rebuild the entrances rather than stacking
 * them.
 */
package com.sankuai.saas.foundation.debug;

import androidx.annotation.NonNull;

import com.sankuai.meituan.switchtestenv.DevOnekeySwitchTestEnv;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.foundation.debug.ui.DebugFloatView;
import com.sankuai.saas.foundation.debug.ui.DebugNotification;
import com.sankuai.saas.foundation.debug.ui.IDebugEntrance;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = DebugService.class)
final class DebugServiceImpl extends ABundleService implements DebugService {

    /**
     * Both entrance fields are null while hidden; hideDebugEntrance resets them.
     */
    private IDebugEntrance mNotificationEntrance;
    private IDebugEntrance mFloatView;

    @Override
    public boolean enableAppMock() {
        // Passes false as the default, so mocking stays off unless the switch is stored as true.
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("debug_use_network_appmock", false);
    }

    @Override
    public String getAppMockDomainAccount() {
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getString("debug_use_network_account", "");
    }

    @Override
    public void hideDebugEntrance() {
        // Each entrance is dismissed before its field is cleared, and clearing happens even when
        // it was already null, so a second hide call does nothing more.
        if (mNotificationEntrance != null) {
            mNotificationEntrance.dismiss();
        }
        mNotificationEntrance = null;
        if (mFloatView != null) {
            mFloatView.dismiss();
        }
        mFloatView = null;
    }

    @Override
    public String replaceLaneUrl(@NonNull String origin) {
        String testLaneUrl = DevOnekeySwitchTestEnv.normalizeEnv(SaContext.getContext(), origin);
        // If the test-environment normalizer returns an empty result, the original URL is returned
        // unchanged.
        return StringUtils.getOrDefaultIfEmpty(testLaneUrl, origin);
    }

    @Override
    public void showDebugEntrance() {
        // After this call both fields are null, so the null checks below always create new
        // entrances.
        hideDebugEntrance();

        if (mNotificationEntrance == null) {
            mNotificationEntrance = new DebugNotification(SaContext.getContext());
        }
        mNotificationEntrance.show();

        // The float button shows by default; storing debug_show_float_button as false leaves only
        // the notification.
        boolean showFloatView = BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("debug_show_float_button", true);
        if (showFloatView) {
            if (mFloatView == null) {
                mFloatView = new DebugFloatView(SaContext.getContext());
            }
            mFloatView.show();
        }
    }

    @Override
    public boolean useSharkKeepAlive() {
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("debug_use_keep_alive_shark", true);
    }

    @Override
    public boolean useBetaPush() {
        // Both push switches here pass true as their default.
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("push_debug_use_beta_push", true);
    }

    @Override
    public boolean useBetaShark() {
        return BundlePlatform.getService(WeaklyConfigService.class)
                .getBoolean("push_debug_use_beta_shark", true);
    }
}
