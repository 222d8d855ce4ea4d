/*
 * Holds the host and path that NetSyncUtils joins into the batch-submit URL.
 */
package com.sankuai.saas.foundation.weaknet.utils;

/**
 * @description 常量类
 */
public class Constants {
    public static final String HOST = "https://api.example";
    public static final String SYNC_PATH = "/pickselect/picking/asyncoperation/submit";
}
