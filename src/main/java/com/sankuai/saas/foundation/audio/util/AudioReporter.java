/*
 * Builds and sends audio playback log events through CodeLogger, all with scene "native", module
 * "audio_play", type 0 and level 2. Resource-check results, queue additions, completions and
 * errors each map to their own event name. Additions, completions and successful checks are sent
 * only when the HornService switch is on. Errors are always sent, and so are failed checks other
 * than state 3. One shared helper appends the sound details, so every player event carries the
 * same fields.
 */
package com.sankuai.saas.foundation.audio.util;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.model.ISound;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;

public class AudioReporter {
    private static final String LOG_SCENE = "native";
    private static final String LOG_MODULE = "audio_play";

    private static final String LOG_EVENT_PLAY = "player_on_add";
    private static final String LOG_EVENT_COMPLETE = "player_on_complete";
    private static final String LOG_EVENT_ERROR = "player_on_error";
    private static final String LOG_EVENT_CHECK = "check";
    private static final String LOG_EVENT_CHECK_ERROR = "check_error";

    private static IMessage createPlayerCommonMessage() {
        return CodeLogger.obtainMessage().setScene(LOG_SCENE)
                .setModule(LOG_MODULE)
                .setType(0)
                .setLevel(2);
    }

    /**
     * Reads the remote switch on every call instead of caching it, passing false as the default.
     */
    private static boolean enablePlayerReport() {
        return BundlePlatform.getService(HornService.class)
                .getBoolean("empower_native_config", "audio_player_report_enable", false);
    }

    /**
     * @param audioFileName 音频名称
     * @param type          音频格式
     * @param extInfo       音频拓展信息
     * @param playState     默认播放状态
     * @param instant       是否为即时加入队列
     */
    public static void reportAudioResourceResult(int playState, @NonNull String audioFileName, @NonNull String type,
                                                 @NonNull AudioExtInfo extInfo, boolean instant) {
        // State 1 is a passed check and is reported only when the switch is on. State 3 is never
        // reported. Every other state is reported as a check error without consulting the switch.
        if (playState == 1) {
            if (!enablePlayerReport()) {
                return;
            }
        } else if (playState == 3) {
            return;
        }
        // Sets the same scene, module, type and level that createPlayerCommonMessage uses.
        IMessage message = CodeLogger.obtainMessage()
                .setScene(LOG_SCENE)
                .setModule(LOG_MODULE)
                .setType(0)
                .setLevel(2)
                .putValue("audioName", audioFileName)
                .putValue("audioType", type)
                .putValue("playState", playState)
                .putValue("playerType", instant ? "instant" : "queue")
                .putValue("extInfo", extInfo);
        if (playState != 1) {
            message.setEvent(LOG_EVENT_CHECK_ERROR)
                    .setTitle("播放音频-检查失败");
        } else {
            message.setEvent(LOG_EVENT_CHECK)
                    .setTitle("播放音频-检查成功");
        }
        message.report();
    }

    public static void reportPlayerAdded(ISound sound, boolean instant) {
        if (!enablePlayerReport()) {
            return;
        }
        IMessage message = createPlayerCommonMessage()
                .setEvent(LOG_EVENT_PLAY);
        setAudioFileInfo(message, sound, instant);
        message.report();
    }

    public static void reportPlayerOnComplete(ISound sound, boolean instant) {
        if (!enablePlayerReport()) {
            return;
        }
        IMessage message = createPlayerCommonMessage()
                .setEvent(LOG_EVENT_COMPLETE);
        setAudioFileInfo(message, sound, instant);
        message.report();
    }

    /**
     * Not gated by the switch, so playback errors are reported even when other player events are
     * silenced; what and extra are logged as given.
     */
    public static void reportPlayerOnError(ISound sound, boolean instant,int what,int extra) {
        IMessage message = createPlayerCommonMessage()
                .setEvent(LOG_EVENT_ERROR)
                .setType(0)
                .putValue("what", what)
                .putValue("extra", extra);
        setAudioFileInfo(message, sound, instant);
        message.report();
    }

    private static void setAudioFileInfo(IMessage message, ISound sound, boolean instant) {
        // A null sound leaves the message with only its event fields, and the caller still reports
        // it.
        if (message == null || sound == null) {
            return;
        }
        message.putValue("playerType", instant ? "instant" : "queue")
                .putValue("audioName", sound.getResFileName())
                .putValue("priority", sound.getPriority())
                .putValue("valid", sound.isValid())
                .putValue("audioId", sound.getId());
    }

}
