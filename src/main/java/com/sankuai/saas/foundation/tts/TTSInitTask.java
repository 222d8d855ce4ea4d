/*
 * Startup task that initializes the TTS player manager with the device uuid. When the uuid is
 * already available, init runs at once on execute. Otherwise the task waits for a sticky
 * UuidInitMsg on the default EventBus and initializes when that message arrives.
 */
package com.sankuai.saas.foundation.tts;

import android.app.Application;
import android.text.TextUtils;

import com.meituan.android.aurora.AuroraAsyncTask;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.message.UuidInitMsg;
import com.sankuai.saas.foundation.tts.internal.TTSPlayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TTSInitTask extends AuroraAsyncTask {
    public TTSInitTask(String taskId) {
        super(taskId);
    }

    @Override
    public void execute(Application application) {
        String uuid = SaContext.getUuidAndReportIfEmpty();
        if (!TextUtils.isEmpty(uuid)) {
            TTSPlayerManager.getInstance().initTTS(SaContext.getContext(), uuid);
        } else {
            // The check keeps a repeated execute from registering twice, which EventBus rejects
            // with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onReceiveUuidInitMsg(UuidInitMsg uuidInitMsg) {
        // Unregistering first makes init run only once, even though the sticky message stays
        // posted.
        EventBus.getDefault().unregister(this);
        TTSPlayerManager.getInstance().initTTS(SaContext.getContext(), SaContext.getUuidAndReportIfEmpty());
    }
}
