package com.sankuai.meituan.video.persona.network;

/**
 * The persona server's answer: {"code", "msg", "data": {"hwDecodeConfig": {"value": "<model JSON>"}}}.
 */
public class VideoPersonaResponseBean {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public ConfigItem hwDecodeConfig;
    }

    public static class ConfigItem {
        public String value;
    }
}
