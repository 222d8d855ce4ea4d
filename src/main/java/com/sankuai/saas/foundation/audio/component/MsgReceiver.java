/*
 * Singleton EventBus subscriber that reacts to Horn configuration updates by asking
 * AudioFileManager to check and re-download the audio files. Updates are delivered only between a
 * call to register and a call to unregister.
 */
package com.sankuai.saas.foundation.audio.component;

import android.text.TextUtils;

import com.sankuai.saas.foundation.audio.internal.AudioFileManager;
import com.sankuai.saas.foundation.audio.util.Constants;
import com.sankuai.saas.foundation.common.message.IMsgReceiver;
import com.sankuai.saas.foundation.horn.message.HornConfigUpdateMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgReceiver implements IMsgReceiver {

    private final EventBus eventBus = EventBus.getDefault();

    @Subscribe
    public void onReceiveHornConfigChangedMsg(HornConfigUpdateMsg msg) {
        // Null messages and updates for other namespaces are ignored, so changes to unrelated
        // configs never start downloads.
        if (msg == null
                || !TextUtils.equals(msg.nameSpace, Constants.HORN_CONFIG_NAME_SPACE)) {
            return;
        }
        AudioFileManager.getInstance().checkFileUpdate();
    }


    private MsgReceiver() {

    }

    @Override
    public final void register() {
        // The guard is needed because the greenrobot EventBus throws if the same subscriber is
        // registered twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class InnerHolder {
        private static final MsgReceiver INSTANCE = new MsgReceiver();
    }

    public static MsgReceiver getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public void unregister() {
        eventBus.unregister(this);
    }

}
