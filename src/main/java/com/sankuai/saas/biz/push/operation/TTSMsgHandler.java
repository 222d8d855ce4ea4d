/*
 * Speaks pushed text through TTSService and returns a code showing whether the device would be
 * audible. The code is 256 in silent mode, 512 when the volume rate of stream 2 is at or below the
 * Horn threshold (default 0.3), and 0 otherwise. Playback starts without being awaited, and the
 * volume check runs even when there is no text.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.foundation.tts.TTSService;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;

/**
 * 语音播报消息：
 * 1. 有text时交给TTSService播报；
 * 2. 如果是静音或低音量，在返回码中标记（静音256，低音量512）。
 */
public class TTSMsgHandler implements IOperationHandler {

    static final String TYPE = "tts";

    @Override
    public Observable<Integer> handle(@NonNull JSONObject msgJson, @Nullable PushMessage pushMessage) {
        int extra = 0; // 错误码
        String text = msgJson.getString("text");
        if (!TextUtils.isEmpty(text)) {
            // Keys that are absent default to one play, 2000 ms between plays and priority 0.
            int loop = msgJson.containsKey("frequency") ? msgJson.getInteger("frequency").intValue() : 1;
            long interval = msgJson.containsKey("interval") ? msgJson.getLong("interval").longValue() : 2000L;
            int priority = msgJson.containsKey("priority") ? msgJson.getInteger("priority").intValue() : 0;

            AudioExtInfo extInfo = new AudioExtInfo.Builder()
                    .setFrequency(loop)
                    .setInterval(interval)
                    .setPriority(priority)
                    .build();
            BundlePlatform.getService(TTSService.class).playText(text, extInfo);
        }
        AudioService service = BundlePlatform.getService(AudioService.class);
        IAudioStreamVolume volume = service.getAudioStreamVolume(2);
        HornService hornService = BundlePlatform.getService(HornService.class);
        double lowVolume = hornService.getDouble("push_receipt_low_volume", 0.3);
        // Silent mode is checked first, so a silent device reports 256 even at low volume. A
        // missing volume counts as 0.0 and so as low. For example, rate 0.3 against a threshold of
        // 0.3 compares as 0 and gives 512.
        if (service.isSilentMode()) {
            // 静音模式
            extra = 256;
        } else if (Double.compare((volume != null) ? volume.getVolumeRate() : 0.0, lowVolume) <= 0) {
            // 低音量模式
            extra = 512;
        }
        // The code is fixed when handle runs, before playback finishes.
        return Observable.just(extra);
    }
}
