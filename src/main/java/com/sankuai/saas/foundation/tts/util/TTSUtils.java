/*
 * Static helpers that read remote switches from HornService under empower_native_config, check the
 * device CPU, and build and send tts log reports through CodeLogger. TTSPlayerManager uses
 * enableTTS and fusettsTTS to gate and route playback, isX86 to skip init, and reportTTSInit after
 * each player init.
 */
package com.sankuai.saas.foundation.tts.util;

import android.os.Build;
import android.text.TextUtils;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;

public class TTSUtils {

    /**
     * 是否开启语音
     *
     * @return 是否开启
     */
    public static boolean enableTTS() {
        // The third argument is the fallback, so TTS is on unless the remote config turns it off.
        HornService hornService = BundlePlatform.getService(HornService.class);
        return hornService.getBoolean("empower_native_config", "enableTTS",
                true);
    }

    /**
     * 是否使用融合tts
     *
     * @return 使用开关
     */
    public static boolean fusettsTTS(){
        HornService hornService = BundlePlatform.getService(HornService.class);
        // With a fallback of true, the fused engine is preferred unless the switch is set to
        // false.
        return hornService.getBoolean("empower_native_config", "tts_model_fusetts",
                true);
    }

    /**
     * 获取合成方式
     */
    public static String getSynthMode(){
        HornService hornService = BundlePlatform.getService(HornService.class);
        String defaultSynthMode = "1";
        return hornService.getString("empower_native_config", "tts_synth_mode",
                defaultSynthMode);
    }

    /**
     * 获取发音人的音色
     */
    public static String getVoiceName(){
        HornService hornService = BundlePlatform.getService(HornService.class);
        String defaultVoiceName = "xiaoyu";
        return hornService.getString("empower_native_config", "tts_voice_name",
                defaultVoiceName);
    }



    /**
     * 是否是64位的CPU
     *
     * @return 返回结果
     */
    public static boolean is64Bit() {
        // Returns true on the first ABI containing 64, for example arm64-v8a; only if none match
        // does it try the property names below.
        String[] abis = Build.SUPPORTED_ABIS;

        for (String abi : abis) {
            if (abi.contains("64")) {
                return true;
            }
        }

        // 再检查系统属性中的ABI信息
        String[] propNames = { "ro.product.cpu.abilist", "ro.product.cpu.abi", "ro.product.cpu.abilist32",
                "ro.product.cpu.abilist64" };
        for (String propName : propNames) {
            String property = System.getProperty(propName);
            if (property != null && property.contains("64")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是x86的CPU
     */
    public static boolean isX86() {
        // Exact match only, so an ABI such as x86_64 gives false.
        if (TextUtils.equals(Build.CPU_ABI, "x86")){
            return true;
        }
        return false;
    }

    /**
     * 获取日志构建对象
     *
     * @param module module字段
     * @return 日志对象
     */
    public static IMessage obtainMessage(String module) {
        // Every report built here shares scene tts, level 2 and type 0; callers add the title,
        // event and values.
        return CodeLogger
                .obtainMessage()
                .setScene("tts")
                .setModule(module)
                .setLevel(2)
                .setType(0);
    }

    /**
     * 上报TTS初始化结果
     *
     * @param isSuccess tts初始化是否成功
     * @param msg       错误信息
     * @param sdkType   使用sdk类型
     */
    public static void reportTTSInit(boolean isSuccess, String msg, String sdkType) {
        // The event is init_success or init_failed depending on isSuccess; TTSPlayerManager passes
        // an empty msg on success.
        obtainMessage("init")
                .setTitle("tts初始化")
                .setEvent(isSuccess ? "init_success" : "init_failed")
                .putValue("sdkType", sdkType)
                .putValue("errorMsg", msg)
                .report();
    }


    /**
     * 上报TTS播放失败原因
     *
     * @param code    错误码
     * @param msg     错误信息
     * @param text    需要播放的文本
     * @param sdkType 使用的sdk类型
     */
    public static void reportTTSPlayFailed(int code, String msg, String text, String sdkType) {
        obtainMessage("play")
                .setTitle("tts播放")
                .setEvent("play_failed")
                .putValue("sdkType", sdkType)
                .putValue("text", text)
                .putValue("errorCode", code)
                .putValue("errorMsg", msg)
                .report();
    }

    /**
     * 上报TTS播放成功
     *
     * @param text    需要播放的文本
     * @param sdkType 使用的sdk类型
     */
    public static void reportTTSPlaySuccess(String text, String sdkType) {
        obtainMessage("play")
                .setTitle("tts播放")
                .setEvent("play_success")
                .putValue("sdkType", sdkType)
                .putValue("text", text)
                .report();
    }
}
