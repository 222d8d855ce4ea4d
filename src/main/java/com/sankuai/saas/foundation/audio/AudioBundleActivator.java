/*
 * Ties the audio bundle to the framework lifecycle. onStart registers MsgReceiver only in the main
 * process but registers AudioManagerCompat in every process. onStop undoes the same two
 * registrations under the same condition, so each registration has a matching removal.
 * registerBundleService publishes AudioServiceImpl under the AudioService interface, and
 * unRegisterBundleService removes it. registerInitTask queues AudioFileCheckTask, named by
 * AudioService.INIT_TASK_NAME, with Aurora.
 */
package com.sankuai.saas.foundation.audio;

import com.meituan.android.aurora.Aurora;
import com.sankuai.saas.foundation.audio.component.MsgReceiver;
import com.sankuai.saas.foundation.audio.inittask.AudioFileCheckTask;
import com.sankuai.saas.foundation.audio.internal.AudioManagerCompat;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.bundle.BundleActivator;
import com.sankuai.saas.framework.utils.CommonUtils;

public final class AudioBundleActivator extends BundleActivator {

    @Override
    protected void onStart() {
        if (CommonUtils.isMainProcess()) {
            MsgReceiver.getInstance().register();
        }

        AudioManagerCompat.getInstance().register();
    }

    @Override
    protected void onStop() {
        if (CommonUtils.isMainProcess()) {
            MsgReceiver.getInstance().unregister();
        }

        AudioManagerCompat.getInstance().unregister();
    }

    @Override
    protected void registerBundleService() {
        BundlePlatform.registerService(AudioService.class, new AudioServiceImpl());
    }

    @Override
    protected void registerInitTask(Aurora aurora) {
        aurora.addTask(new AudioFileCheckTask(AudioService.INIT_TASK_NAME), 2);
    }

    @Override
    protected void unRegisterBundleService() {
        BundlePlatform.removeService(AudioService.class);
    }
}
