/*
 * Holds mutable static settings that Link and related classes read at call time, so a change
 * applies only to code that reads it afterwards.
 */
package com.meituan.banma.matrix.wifi.config;

public class MatrixConfig {

    public static int uploadEnabled = 1;

    public static int queryLimit = 15;

    public static int batchSize = 20;

    public static int reportEnabled = 1;

    /**
     * Link.init passes this to Link.setReporterInterval, which stores it as
     * LinkReporter.maxCachedLinks.
     */
    public static int reporterInterval = 180;

    /**
     * In seconds; Link.setReportPeriod multiplies by 1000, so 60 becomes 60000 ms.
     */
    public static int reportPeriodSeconds = 60;

    public static int expiredLossMonitorEnabled = 1;

    public static int retryCount = 3;

    public static int threadCount = 3;

    public static int cacheEnabled = 1;

    public static int maxQueueSize = 10;

    public static int maxRecordsPerBatch = 100;

    // 过期数据的时长(小时)
    public static int expiredDataHours = 24;

    public static String reportRelativeUrl = "iot/iotSDKDataReport";

    public static int maxDataSize = 200;

}
