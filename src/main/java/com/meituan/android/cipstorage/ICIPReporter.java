/*
 * Names the report events, dimension keys and values, and declares four report methods that differ
 * in the size type and extra fields they take. Many constants share one string, so code comparing
 * by value cannot tell them apart, and editing one leaves its twins unchanged.
 */
package com.meituan.android.cipstorage;

import java.util.Map;

/**
 * 上报方法
 */
public interface ICIPReporter {
    String M2_CHANNEL                   = "m2";  /*上报用的渠道*/
    String IDLE_EVENT                   = "cips.idle";
    String STAGE_KEY                    = "stage";
    String PATH_KEY                     = "path";
    /**
     * SIZE_KEY, SIZE_VALUE_KEY, SIZE_METRIC_KEY, SIZE_CLEAN_KEY and SIZE_TYPE_KEY all equal size.
     * The path, category, channel, record, window and adjusted constants likewise come in equal
     * pairs or triples.
     */
    String SIZE_KEY                     = "size";
    String ADJUSTED_KEY                 = "adjusted";
    String ADJUSTED_FLAG                = "adjusted";
    String CLEAN_EVENT                  = "cips.clean";
    String CATEGORY_KEY                 = "category";
    String SIZE_VALUE_KEY               = "size";
    String ZOMBIE_VALUE                 = "zombie";
    String CACHE_VALUE                  = "cache";
    String BUSINESS_CLEAN_EXEC          = "businessCleanExec";
    String SELF_CLEAN_VALUE             = "selfClean";
    String FILE_STRUCTURE_EVENT         = "cips.filestructure";
    String PATH_FIELD                   = "path";
    String CATEGORY_FIELD               = "category";
    String SIZE_METRIC_KEY              = "size";
    /**
     * Ends with a dot, so a name is appended to it to form a key.
     */
    String CUSTOM_LIMIT_PREFIX          = "cips.custom.limit.";
    String WINDOW_KEY                   = "window";
    String CHANNEL_KEY                  = "channel";
    String RECORD_VALUE                 = "record";
    String TIMING_EVENT                 = "cips.timing";
    String SIZE_CLEAN_KEY               = "size";
    String ERROR_INFO_KEY               = "err_info";
    String RECORD_TYPE_KEY              = "record";
    String CHANNEL_TYPE_KEY             = "channel";
    String CATEGORY_TYPE_KEY            = "category";
    String WINDOW_TYPE_KEY              = "window";
    String SIZE_TYPE_KEY                = "size";

    /**
     * Only this method takes size as a double. reportWithWindow takes it as a String, while
     * reportCount and reportRecord take a long.
     */
    void reportValue(String category,
                     String channel,
                     double size,
                     Map<String, Object> attributes,
                     boolean adjustVolume,
                     String zombie,
                     String cache);

    void reportCount(String category,
                     String channel,
                     long size,
                     Map<String, Object> attributes,
                     boolean adjustVolume);

    void reportWithWindow(String category,
                          String channel,
                          long window,
                          Map<String, Object> attributes,
                          boolean success,
                          String size,
                          String zombie);

    void reportRecord(String category,
                      String channel,
                      long size,
                      Map<String, Object> attributes);
}
