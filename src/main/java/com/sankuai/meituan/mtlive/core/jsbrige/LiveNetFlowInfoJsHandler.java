/*
 * Handles a JS bridge call that reports live-stream traffic. It reads stream type, byte count,
 * direction, resolution, URL, category and business name from the call's JSON arguments, builds
 * one TrafficRecord with detail, stream, business and background-log parts, and hands it to
 * Metrics. The caller gets a success callback after recording, or an error callback with code -1
 * when the arguments are null or any step throws.
 */
package com.sankuai.meituan.mtlive.core.jsbrige;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficRecord;
import com.sankuai.meituan.mtlive.core.network.MTLiveNetworkManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 直播流量监控JsHandler
 */
public class LiveNetFlowInfoJsHandler extends BaseJsHandler {

    /**
     * Only 1 maps to DownLink; 2, any other number, and the 0 that optInt returns for a missing
     * flowDirection all map to UpLink.
     */
    private MTLiveNetworkManager.TrafficDirection getFlowDirection(int direction) {
        switch (direction) {
            case 1:
                return MTLiveNetworkManager.TrafficDirection.DownLink;
            case 2:
            default:
                return MTLiveNetworkManager.TrafficDirection.UpLink;
        }
    }

    @Override
    public void exec() {
        // One catch covers parsing, record building and the Metrics call, so any exception ends in
        // the -1 error callback and jsCallback is never reached.
        try {
            JSONObject jsonObject = jsBean().argsJson;
            if (jsonObject == null) {
                jsCallbackError(-1, "JSON can't be not");
            } else {
                String liveType = jsonObject.optString("liveType");
                // A missing or non-numeric value gives 0 here, and optString gives an empty string
                // for missing keys, so none of these locals are null.
                int dataLength = jsonObject.optInt("dataLength");

                MTLiveNetworkManager.TrafficDirection trafficDirection = getFlowDirection(jsonObject.optInt("flowDirection"));
                String resolution = jsonObject.optString("resolution");
                String hlsUrl = jsonObject.optString("url");
                String categoryId = jsonObject.optString("categoryId");
                String bizName = jsonObject.optString("bizName");

                String host = "https" + "://" + liveType + ".com" ;
                TrafficRecord record = new TrafficRecord(host);
                // dataLength goes into exactly one of the two byte counters, chosen by direction;
                // the background record below repeats the same choice so both parts agree.
                if (trafficDirection == MTLiveNetworkManager.TrafficDirection.DownLink) {
                    record.txBytes = dataLength;
                } else if (trafficDirection == MTLiveNetworkManager.TrafficDirection.UpLink) {
                    record.rxBytes = dataLength;
                }
                // detail
                TrafficRecord.Detail detail = new TrafficRecord.Detail();
                detail.type = "mtlive";
                record.setDetail(detail);
                // mtLive
                TrafficRecord.MTLive mtLive = new TrafficRecord.MTLive();
                mtLive.streamUrl = hlsUrl;
                mtLive.liveType = liveType;
                mtLive.resolution = resolution;
                record.setMtLive(mtLive);
                // qmBiz
                TrafficRecord.business qmBiz = new TrafficRecord.business();
                qmBiz.setCategoryId(categoryId);
                qmBiz.setBizName(bizName);
                record.setBusiness(qmBiz);

                //后台统计日志
                TrafficRecord.TrafficBgRecord bgRecord = new TrafficRecord.TrafficBgRecord();
                bgRecord.trafficKey = hlsUrl;
                if (trafficDirection == MTLiveNetworkManager.TrafficDirection.DownLink) {
                    bgRecord.txBytes = dataLength;
                } else if (trafficDirection == MTLiveNetworkManager.TrafficDirection.UpLink) {
                    bgRecord.rxBytes = dataLength;
                }
                bgRecord.channel = "LiveH5";
                bgRecord.business = bizName;
                // isNull is true both for a missing key and for JSON null, so either case records
                // background play as enabled; only an explicit value is read.
                if(!jsonObject.isNull("enableBgPlay")){
                    bgRecord.enableBgPlay = jsonObject.optBoolean("enableBgPlay");
                }else {
                    bgRecord.enableBgPlay = true;
                }
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("liveType", liveType);
                hashMap.put("resolution", resolution);
                hashMap.put("categoryId", categoryId);
                bgRecord.extra = hashMap;
                record.setTrafficBgRecord(bgRecord);

                Metrics.getInstance().recordTraffic(record);

                jsCallback();
            }
        } catch (Exception e) {
            jsCallbackError(-1, "非法参数");
        }
    }

    @Override
    public String getSignature() {
        return "fxjqh9T2u1Nf5vj/u9bVXFjQKrxfjLODvTlSHqOStORUJYl6OknMX+J9CNEUnFVoG4JLzybgzbdv/sUgEiTrMw==";
    }
}
