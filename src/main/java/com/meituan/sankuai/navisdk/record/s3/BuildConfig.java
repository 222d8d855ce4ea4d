package com.meituan.sankuai.navisdk.record.s3;

/**
 * BuildConfig 配置类
 * <p>
 * 包含构建时的配置信息，包括构建类型、版本信息和构建时间等。
 */
public final class BuildConfig {
    
    /**
     * 是否为调试版本
     */
    public static final boolean DEBUG = false;
    
    /**
     * 应用程序包名
     */
    public static final String APPLICATION_ID = "com.meituan.sankuai.navisdk.record.s3";
    
    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 版本名称
     */
    public static final String VERSION_NAME = "5.7.200.1.4";
    
    /**
     * 构建时间
     */
    public static final String BUILD_TIME = "2025-10-24 10:41";

    /**
     * Git提交Hash
     */
    public static final String GIT_COMMIT = "98f570b";
    
    /**
     * 版本代码
     */
    public static final Integer VERSION_CODE = 11;
    
    public static final Boolean IS_FLAG_ENABLED = Boolean.FALSE;
    
    public static final Integer DEFAULT_FLAG_VALUE = 0;
}
