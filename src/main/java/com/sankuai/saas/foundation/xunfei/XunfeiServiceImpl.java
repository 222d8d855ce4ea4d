/*
 * Implements XunfeiService by delegating to the IATManager and AIUIManager singletons. init
 * initializes both and destroy deinitializes both, in the same order. Voice recognition starts
 * only when microphone privacy permission is already granted, and otherwise returns INVALID_TOKEN.
 * The semantic recognition call goes straight to AIUIManager. genInitTask gives the bundle
 * framework a XunFeiInitTask.
 */
package com.sankuai.saas.foundation.xunfei;

import androidx.annotation.NonNull;

import com.meituan.android.aurora.AuroraTask;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.xunfei.Internal.AIUIManager;
import com.sankuai.saas.foundation.xunfei.Internal.IATManager;
import com.sankuai.saas.foundation.xunfei.callback.OnSemantemeRecogCallback;
import com.sankuai.saas.foundation.xunfei.callback.OnVoiceRecogCallback;
import com.sankuai.saas.foundation.xunfei.inittask.XunFeiInitTask;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

/**
 * 讯飞能力对外暴露接口impl
 */
@Service(service = XunfeiService.class)
final class XunfeiServiceImpl extends ABundleService implements XunfeiService {
    /**
     * This is the -1 value that XunfeiMRNModule checks for before storing a token.
     */
    private static final int INVALID_TOKEN = -1;

    @Override
    protected AuroraTask genInitTask() {
        return new XunFeiInitTask();
    }

    @Override
    public void init() {
        IATManager.getInstance().initIat();
        AIUIManager.getInstance().init();
    }

    @Override
    public int startVoiceRecognition(@NonNull final OnVoiceRecogCallback callback) {
        // Permission is checked here, not requested. When it is not granted, the callback never
        // reaches IATManager and no callback fires at all.
        final boolean grant = BundlePlatform.getService(AppEventService.class).checkPrivacyPermission("Microphone", "PRIVACY_TOKEN_PLACEHOLDER");

        if (grant) {
            return IATManager.getInstance().start(callback);
        }

        return INVALID_TOKEN;
    }

    @Override
    public void stopVoiceRecognition(final int token) {
        // The token is forwarded unchanged, including -1 when no start succeeded.
        IATManager.getInstance().stop(token);
    }

    @Override
    public void destroy() {
        IATManager.getInstance().deinit();
        AIUIManager.getInstance().deinit();
    }

    @Override
    public void recognizeSemanteme(@NonNull final String semanteme, @NonNull final OnSemantemeRecogCallback callback) {
        // No emptiness check happens here. XunfeiMRNModule filters out empty text before calling.
        AIUIManager.getInstance().recognizeSemanteme(semanteme, callback);
    }
}
