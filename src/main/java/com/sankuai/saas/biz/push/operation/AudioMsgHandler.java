/*
 * Plays the alert sound carried by an "audio" push operation and turns the playback result into
 * bit flags for the dispatcher. When handle is called it acknowledges the order push and logs an
 * alert_request event straight away. Parsing, playback and flag computation run only once the
 * returned Observable is subscribed. playSound uses a bundled raw resource when fileName is set,
 * otherwise a network URL, otherwise it emits 4 without playing, and it logs an alert_play or play
 * event first. computeVolumeFlags then maps the code to 1024, 256, 512 or 0 from silent mode and
 * the volume of stream 2.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.order.OrderService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.audio.AudioExtInfo;
import com.sankuai.saas.foundation.audio.AudioService;
import com.sankuai.saas.foundation.audio.model.IAudioStreamVolume;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.UUID;

import rx.Observable;

public final class AudioMsgHandler implements IOperationHandler {

    /**
     * Operation key under which OperationManager registers this handler; also used as the module
     * name of the business logs.
     */
    static final String audioOperationType = "audio";

    private static class AudioSharkMsg {

        private AudioExtInfo extInfo;

        private String fileName;

        private String fileUrl;

    }

    /**
     * Copies the file fields as given and fills in playback options with defaults for absent keys.
     * A missing or empty id becomes a random UUID plus "-inner", priority becomes 0, frequency 1
     * and interval 2000. Volume adjustment is always on. Example: {"fileName":"a"} gives priority
     * 0 and a single play.
     */
    private static AudioSharkMsg parseSharkMsg(JSONObject jsonObject) {
        AudioSharkMsg audioSharkMsg = new AudioSharkMsg();
        audioSharkMsg.fileName = jsonObject.getString("fileName");
        audioSharkMsg.fileUrl = jsonObject.getString("fileUrl");
        audioSharkMsg.extInfo =
                new AudioExtInfo.Builder()
                        .setId(StringUtils.getOrDefaultIfEmpty(
                                jsonObject.getString("id"),
                                UUID.randomUUID() + "-inner"))
                        .setPriority(jsonObject.containsKey("priority") ? jsonObject.getIntValue("priority") :
                                0)
                        .setFrequency(jsonObject.containsKey("frequency")
                                ? jsonObject.getIntValue("frequency")
                                : 1)
                        .setInterval(jsonObject.containsKey("interval") ? jsonObject.getIntValue("interval") :
                                2000L)
                        .setAdjustVolume(true)
                        .build();
        return audioSharkMsg;
    }

    private static final String sharkScene = "shark";

    private static final String playAudioModule = "playAudio";

    /**
     * Logged only when the message names neither a resource nor a URL, recording the id, file name
     * and URL together with the app version.
     */
    private static void reportPlay(AudioSharkMsg audioSharkMsg) {
        CodeLogger.obtainMessage()
                .setScene(sharkScene)
                .setModule(playAudioModule)
                .setEvent("play")
                .setLevel(2)
                .setType(1)
                .putValue("versionName", SaContext.getEffectiveVersionName())
                .putValue("versionCode", SaContext.getEffectiveVersionCode())
                .putValue("id", audioSharkMsg.extInfo.getId())
                .putValue("fileName", audioSharkMsg.fileName)
                .putValue("fileUrl", audioSharkMsg.fileUrl)
                .report();
    }

    /**
     * Records which source is played and the device state at play time. The frequency default of 1
     * matches the one in parseSharkMsg, and a missing stream volume is logged as 0.0.
     */
    private static void reportAlertPlay(JSONObject jsonObject, boolean isPlayNet) {
        if (jsonObject == null) {
            return;
        }

        AudioService audioService = BundlePlatform.getService(AudioService.class);
        IAudioStreamVolume streamVolume = audioService.getAudioStreamVolume(2);

        BundlePlatform.getService(CodeLogService.class)
                .obtainBusinessLog()
                .setScene(sharkScene)
                .setModule(audioOperationType)
                .setEvent("alert_play")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("order_trace_id",
                        jsonObject.containsKey("orderId") ? jsonObject.getString("orderId") : "")
                .addExtra("sound_play_times",
                        jsonObject.containsKey("frequency") ? jsonObject.getIntValue("frequency") : 1)
                .addExtra("is_silent_mode", audioService.isSilentMode())
                .addExtra("sound_type", isPlayNet ? "playNet" : "playRes")
                .addExtra("qnh_volume",
                        (streamVolume != null) ? streamVolume.getVolumeRate() : 0.0)
                .report();
    }

    private static void reportAlertRequest(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        BundlePlatform.getService(CodeLogService.class)
                .obtainBusinessLog()
                .setScene(sharkScene)
                .setModule(audioOperationType)
                .setEvent("alert_request")
                .setValue("1")
                .setTraceId(SaContext.getUuidAndReportIfEmpty())
                .addExtra("alert_type",
                        StringUtils.getOrDefaultIfEmpty(jsonObject.getString("notifyType"), ""))
                .report();
    }

    private static Observable<Integer> playSound(JSONObject jsonObject, AudioSharkMsg audioSharkMsg) {
        // fileName wins over fileUrl when both are present; the resource is looked up in the raw
        // folder.
        if (!TextUtils.isEmpty(audioSharkMsg.fileName)) {
            reportAlertPlay(jsonObject, false);
            return BundlePlatform
                    .getService(AudioService.class)
                    .playRes(audioSharkMsg.fileName,
                            "raw",
                            audioSharkMsg.extInfo);
        } else if (!TextUtils.isEmpty(audioSharkMsg.fileUrl)) {
            reportAlertPlay(jsonObject, true);
            return BundlePlatform
                    .getService(AudioService.class)
                    .playNet(audioSharkMsg.fileUrl,
                            audioSharkMsg.extInfo);
        } else {
            // No playable source. The code 4 still goes through computeVolumeFlags, so silent mode
            // or a low volume can still add a flag.
            reportPlay(audioSharkMsg);
            return Observable.just(4);
        }
    }

    /**
     * Code 2 returns 1024 at once without reading the volume. Otherwise silent mode gives 256; if
     * not silent, a stream volume rate at or below the Horn value push_receipt_low_volume (default
     * 0.3) gives 512. The two never combine. Example: not silent, rate 0.3 and threshold 0.3
     * compare as 0, giving 512; rate 0.31 gives 0.
     */
    private static Integer computeVolumeFlags(Integer code) {
        if (code == 2) {
            return 1024;
        }

        AudioService audioService = BundlePlatform.getService(AudioService.class);
        IAudioStreamVolume streamVolume =
                audioService.getAudioStreamVolume(2);
        double rate = BundlePlatform.getService(HornService.class)
                .getDouble("push_receipt_low_volume", 0.3);

        int resultFlags = 0;
        if (audioService.isSilentMode()) {
            resultFlags = resultFlags | 256;
        } else if (Double.compare((streamVolume != null) ? streamVolume.getVolumeRate() : 0.0, rate) <= 0) {
            resultFlags = resultFlags | 512;
        }

        return resultFlags;
    }

    @Override
    public Observable<Integer> handle(@NonNull JSONObject jsonObject,
            @Nullable PushMessage pushMessage) {
        // Runs before subscription, whether or not a sound is played later.
        BundlePlatform.getService(OrderService.class)
                .orderPushAck(jsonObject);
        reportAlertRequest(jsonObject);

        // fromCallable defers parsing to subscription, so a parse exception arrives as onError of
        // this Observable rather than being thrown from handle.
        return Observable.fromCallable(() -> parseSharkMsg(jsonObject))
                .flatMap(msg -> playSound(jsonObject, msg))
                .map(code -> computeVolumeFlags(code));
    }

}
