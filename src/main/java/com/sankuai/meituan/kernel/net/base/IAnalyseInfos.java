/*
 * Interface for the analysis values the networking code reads: channel, ids, city, platform,
 * device, network type, token, version and user. NetAnalyseInfoSingleton returns the EMPTY
 * instance when no real one has been supplied. Callers can therefore always call these methods
 * without checking the instance for null.
 */
package com.sankuai.meituan.kernel.net.base;

/**
 * 分析参数相关的配置类
 */
public interface IAnalyseInfos {
    /**
     * Default values: every string is empty, every numeric id or type is -1, and location is null.
     * EnvUtils still null-checks channel and versionName, because other implementations may
     * differ.
     */
    IAnalyseInfos EMPTY = new IAnalyseInfos() {
        @Override
        public String channel() {
            return "";
        }

        @Override
        public int appId() {
            return -1;
        }

        @Override
        public String getUnionId() {
            return "";
        }

        @Override
        public String getUuid() {
            return "";
        }

        @Override
        public long cityId() {
            return -1;
        }

        @Override
        public String getAppKey() {
            return "";
        }

        @Override
        public int getPlatform() {
            return -1;
        }

        @Override
        public Object location() {
            return null;
        }

        @Override
        public String token() {
            return "";
        }

        @Override
        public String versionName() {
            return "";
        }

        @Override
        public long userId() {
            return -1;
        }

        @Override
        public String getDeviceModel() {
            return "";
        }

        @Override
        public String getOsVersion() {
            return "";
        }

        @Override
        public int getNetworkType() {
            return -1;
        }
    };

    String channel();

    int appId();

    String getUnionId();

    String getUuid();

    long cityId();

    String getAppKey();

    int getPlatform();

    String getDeviceModel();

    String getOsVersion();

    Object location();

    int getNetworkType();

    String token();

    String versionName();

    long userId();
}
