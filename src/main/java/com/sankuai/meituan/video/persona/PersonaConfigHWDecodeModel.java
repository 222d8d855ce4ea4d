package com.sankuai.meituan.video.persona;

/**
 * A device's hardware-decode profile: the on-demand (vod) and live players' limits. The upload tasks
 * build it from the local codecs or the Kwai player's stored config; the fetch task reads the one the
 * server holds for this device, which counts only when it carries a config.
 */
public class PersonaConfigHWDecodeModel {
    public HwDecodeConfig config;

    public PersonaConfigHWDecodeModel(VodHwPlayerConfig vodConfig, LiveHwPlayerConfig liveConfig) {
        this.config = new HwDecodeConfig();
        this.config.vodConfig = vodConfig;
        this.config.liveConfig = liveConfig;
    }

    public static class HwDecodeConfig {
        public VodHwPlayerConfig vodConfig;
        public LiveHwPlayerConfig liveConfig;
    }

    public static class VodHwPlayerConfig {
        public int vodMaxCnt;
        public int useVod264Hw;
        public int useVod265Hw;
        public int widthLimit264Hw;
        public int heightLimit264Hw;
        public int widthLimit265Hw;
        public int heightLimit265Hw;
    }

    public static class LiveHwPlayerConfig {
        public int hwMaxCnt;
        public int widthLimit264Hw;
        public int heightLimit264Hw;
        public int widthLimit265Hw;
        public int heightLimit265Hw;
    }
}
