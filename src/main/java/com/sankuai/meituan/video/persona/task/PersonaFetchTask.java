/*
 * Asks the server for this device's persona config when the AB test center is enabled, sending the
 * center's source name, the stored string from ParamUtil and the device model. The task finishes
 * from inside the network callback, so the next task waits for the reply or the failure. A valid
 * hardware-decode model in the reply replaces the one held by PersonaConfig. If PersonaNetworkUtil
 * fails before enqueueing, neither callback runs and finishTask is not called.
 */
package com.sankuai.meituan.video.persona.task;

import android.util.Log;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.video.persona.GsonUtil;
import com.sankuai.meituan.video.persona.ParamUtil;
import com.sankuai.meituan.video.persona.PersonaABTestCenter;
import com.sankuai.meituan.video.persona.PersonaConfig;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaManager;
import com.sankuai.meituan.video.persona.network.PersonaNetworkUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigFetchRequestBean;
import com.sankuai.meituan.video.persona.network.VideoPersonaResponseBean;

/**
 * 任务: 远程专项检索
 */
public class PersonaFetchTask extends BaseTask {

    public PersonaFetchTask(PersonaManager manager) {
        super(manager);
    }

    @Override
    public void execute() {

        //若abtest未启用，则放弃task
        if(!PersonaABTestCenter.getInstance().isEnabled()) {
            finishTask();
            return;
        }

        //组装请求体
        VideoPersonaConfigFetchRequestBean body = new VideoPersonaConfigFetchRequestBean("vod", PersonaABTestCenter.getInstance().getSource(),
                ParamUtil.getStoredString(PersonaManager.getInstance().getAppContext()),
                ParamUtil.getDeviceModel(),
                "");

        //开始请求
        PersonaNetworkUtil.fetchPersonaConfig(
                body,
                new Callback<VideoPersonaResponseBean>() {
                    @Override
                    public void onFailure(Call<VideoPersonaResponseBean> call, Throwable t) {
                        Log.d("TAG", "onFailure: " + t.toString());
                        // A failed request still advances the chain and leaves PersonaConfig
                        // unchanged.
                        finishTask();
                    }

                    @Override
                    public void onResponse(Call<VideoPersonaResponseBean> call, Response<VideoPersonaResponseBean> response) {
                        Log.d("TAG", "onResponse: " + response);
                        try{
                            //获得硬解专项配置
                            PersonaConfigHWDecodeModel wholeRemoteConfig = GsonUtil.gson.fromJson(
                                    response.body().data.hwDecodeConfig.value,
                                    PersonaConfigHWDecodeModel.class);
                            // A parse result without a config part is ignored, so the previously
                            // stored model stays in place.
                            if(wholeRemoteConfig != null && wholeRemoteConfig.config != null){
                                //填入PersonaConfig单例
                                PersonaConfig.getInstance().setHwDecodeModel(wholeRemoteConfig);
                            }
                        }catch (Exception e){
                            Log.d("PersonaFetchTask", "onResponse: error cause by " + e.toString());
                        }finally {
                            // finally guarantees one finishTask for every response, whether it
                            // parsed or not.
                            finishTask();
                        }
                    }
                });

    }

}
