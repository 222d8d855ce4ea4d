/*
 * Test and production base URLs that ScanNetService picks between.
 */
package com.meituan.android.edfu.mbar.netservice;

/**
 * 常量配置类
 */
public class NetConstants {
    public static final String TEST_BASE_URL = "https://ar2.test.service.example";
    public static final String BASE_URL = "https://ar.service.example";
}
