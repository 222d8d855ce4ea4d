/*
 * Reads the player settings map saved earlier under "KEY_SDK_CONFIG_MAP" in the "azeroth.xml"
 * preferences, extracts the vod and live hardware-decode config strings, parses them with Gson and
 * uploads them with source "ks". Every path calls finishTask exactly once, and the upload itself
 * is not awaited.
 */
package com.sankuai.meituan.video.persona.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.meituan.video.persona.GsonUtil;
import com.sankuai.meituan.video.persona.ParamUtil;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaManager;
import com.sankuai.meituan.video.persona.PersonaRemoteConfig;
import com.sankuai.meituan.video.persona.network.PersonaNetworkUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigUploadRequestBean;

import org.json.JSONObject;

/**
 *  任务: 1. 从ks player的远程配置中加载专项配置信息
 *       2. 组装上传
 */
public class KSPersonaUploadTask extends BaseTask {

    public KSPersonaUploadTask(PersonaManager manager) {
        super(manager);
    }

    @Override
    public void execute() {

        //若远程控制开关关闭，则放弃task
        if(!PersonaRemoteConfig.ksEnable){
            finishTask();
            return;
        }

        Context context = PersonaManager.getInstance().getAppContext();

        try{

            //1. 从app中获得的上一次执行的ks远程配置
            SharedPreferences sp = context.getSharedPreferences("azeroth.xml", Context.MODE_PRIVATE);
            String rcVal = sp.getString("KEY_SDK_CONFIG_MAP", "");
            // A missing key yields the "" default and ends the task without uploading.
            if(TextUtils.isEmpty(rcVal)){
                finishTask();
                return;
            }
            JSONObject wholeJson = new JSONObject(rcVal);

            //2. 获得点播和直播的platform解码相关属性
            String vodConfigStr = new JSONObject(wholeJson.optString("ksvodplayer")).optJSONObject("config").optString("vodHWCodecConfig","");
            String liveConfigStr = new JSONObject(wholeJson.optString("ksliveplayer")).optJSONObject("config").optString("benchmarkHwConfig","");

            //3. 去序列化
            PersonaConfigHWDecodeModel.VodHwPlayerConfig vodConfig = GsonUtil.gson.fromJson(vodConfigStr, PersonaConfigHWDecodeModel.VodHwPlayerConfig.class);
            PersonaConfigHWDecodeModel.LiveHwPlayerConfig liveConfig = GsonUtil.gson.fromJson(liveConfigStr, PersonaConfigHWDecodeModel.LiveHwPlayerConfig.class);

            //4. 上传
            PersonaConfigHWDecodeModel model = new PersonaConfigHWDecodeModel(vodConfig,liveConfig);
            VideoPersonaConfigUploadRequestBean requestBean = new VideoPersonaConfigUploadRequestBean("vod", "ks",
                    ParamUtil.getStoredString(context), ParamUtil.getDeviceModel(), GsonUtil.gson.toJson(model));
            PersonaNetworkUtil.uploadPersonaConfig(requestBean);

        }catch (Exception e){}

        //5. 回调
        finishTask();
    }

}
