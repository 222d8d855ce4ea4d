/*
 * Plays an alarm sound each time the app goes to the background, once enabled. enableAlarm stores
 * the flag and registers or unregisters this instance on the default EventBus. The subscriber
 * reacts only to BACKGROUND messages while the flag is set, and asks the platform's AudioService,
 * if one is registered, to play the bundled sound. One shared instance comes from getInstance.
 */
package com.sankuai.saas.foundation.appevent;

import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.message.GroundSwitchMsg;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Actions;

public class AppBackgroundAlarm {

    private boolean enable = false;

    /**
     * 是否启用APP进入后台提醒功能
     *
     * @param enable true表示打开
     */
    public void enableAlarm(boolean enable) {
        this.enable = enable;

        if (enable) {
            // The check avoids a second registration, which EventBus rejects with an exception
            // when the same subscriber is registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 后台或者前台切换
     *
     * @param msg {@link GroundSwitchMsg}
     */
    @Subscribe
    public void onReceiveGroundModeSwitchMsg(GroundSwitchMsg msg) {
        // BACKGROUND is posted by ActivityLifecycleMonitor when the last started activity stops.
        if (msg.groundMode == GroundSwitchMsg.BACKGROUND && enable) {
            AudioService service = BundlePlatform.getService(AudioService.class);
            if (service != null) {
                // Each play gets a fresh random id; the returned Observable's results and errors
                // are both ignored.
                service.playRes(R.raw.background_alarm, new AudioExtInfo.Builder()
                        .setId(UUID.randomUUID().toString())
                        .setPriority(1)
                        .setFrequency(1)
                        .build())
                        .subscribe(Actions.empty(), Actions.empty());
            }
        }
    }

    private static class InnerHolder {
        private static final AppBackgroundAlarm INSTANCE = new AppBackgroundAlarm();
    }

    public static AppBackgroundAlarm getInstance() {
        return InnerHolder.INSTANCE;
    }
}
