/*
 * Reads the device's AVC and HEVC decoder limits through CodecUtil, maps them onto the vod and
 * live hardware-decode configs and uploads them with source "mt". A failure while reading the
 * limits ends the task without uploading; otherwise finishTask is called right after the upload is
 * enqueued.
 */
package com.sankuai.meituan.video.persona.task;

import android.content.Context;
import android.media.MediaFormat;
import android.util.Size;

import com.sankuai.meituan.video.persona.CodecUtil;
import com.sankuai.meituan.video.persona.GsonUtil;
import com.sankuai.meituan.video.persona.ParamUtil;
import com.sankuai.meituan.video.persona.PersonaConfigHWDecodeModel;
import com.sankuai.meituan.video.persona.PersonaManager;
import com.sankuai.meituan.video.persona.PersonaRemoteConfig;
import com.sankuai.meituan.video.persona.network.PersonaNetworkUtil;
import com.sankuai.meituan.video.persona.network.VideoPersonaConfigUploadRequestBean;

/**
 * 任务: 1. 获得本地base player专项配置信息
 *       2. 组装上传
 */
public class MTPersonaUploadTask extends BaseTask{

    public MTPersonaUploadTask(PersonaManager manager) {
        super(manager);
    }

    @Override
    public void execute() {

        //若远程控制开关关闭，则放弃task
        if(!PersonaRemoteConfig.mtEnable){
            finishTask();
            return;
        }

        Context context = PersonaManager.getInstance().getAppContext();

        // These are assigned only inside the try; because the catch returns, all four are set once
        // the try completes.
        int avcCnt;
        int hevcCnt;
        Size avcSize;
        Size hevcSize;

        try{
            avcCnt = CodecUtil.getMaxInstances(MediaFormat.MIMETYPE_VIDEO_AVC, false);
            hevcCnt = CodecUtil.getMaxInstances(MediaFormat.MIMETYPE_VIDEO_HEVC, false);
            avcSize = CodecUtil.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_AVC, false);
            hevcSize = CodecUtil.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_HEVC, false);
        }catch (Exception e){
            finishTask();
            return;
        }

        //组装数据
        PersonaConfigHWDecodeModel.VodHwPlayerConfig vodConfig = new PersonaConfigHWDecodeModel.VodHwPlayerConfig();
        PersonaConfigHWDecodeModel.LiveHwPlayerConfig liveConfig = new PersonaConfigHWDecodeModel.LiveHwPlayerConfig();
        // The shared instance limit is the larger of the two codec counts; for example, avcCnt 16
        // and hevcCnt 0 give vodMaxCnt 16, useVod264Hw 1 and useVod265Hw 0.
        vodConfig.vodMaxCnt = Math.max(hevcCnt, avcCnt);
        vodConfig.useVod264Hw = (avcCnt > 0 ? 1 : 0);
        // Width and height limits come straight from each codec's maximum resolution.
        vodConfig.heightLimit264Hw = avcSize.getHeight();
        vodConfig.heightLimit265Hw = hevcSize.getHeight();
        vodConfig.useVod265Hw = (hevcCnt > 0 ? 1 : 0);
        vodConfig.widthLimit264Hw = avcSize.getWidth();
        vodConfig.widthLimit265Hw = hevcSize.getWidth();
        // The live config gets the same count and size limits but has no per-codec enable flags
        // set here.
        liveConfig.hwMaxCnt = Math.max(hevcCnt, avcCnt);
        liveConfig.heightLimit264Hw = avcSize.getHeight();
        liveConfig.heightLimit265Hw = hevcSize.getHeight();
        liveConfig.widthLimit264Hw = avcSize.getWidth();
        liveConfig.widthLimit265Hw = hevcSize.getWidth();

        //上报数据
        PersonaConfigHWDecodeModel model = new PersonaConfigHWDecodeModel(vodConfig, liveConfig);
        VideoPersonaConfigUploadRequestBean requestBean = new VideoPersonaConfigUploadRequestBean("vod", "mt",
                ParamUtil.getStoredString(context), ParamUtil.getDeviceModel(), GsonUtil.gson.toJson(model));
        // The request is only enqueued; its reply is logged by PersonaNetworkUtil and does not
        // affect the task.
        PersonaNetworkUtil.uploadPersonaConfig(requestBean);
        finishTask();
    }

}
