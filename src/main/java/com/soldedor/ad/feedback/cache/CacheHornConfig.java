/*
 * Global mutable defaults that MidasCacheManger reads when it sends and cleans its cache.
 */
package com.soldedor.ad.feedback.cache;

public class CacheHornConfig {
    public static boolean enableCacheSend = true;
    public static int batchSize = 5;
    public static int offset = 0;
    public static boolean appTrial = false;
    public static boolean enabled = true;
}
