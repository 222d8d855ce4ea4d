/*
 * Shared package-private constants; as interface fields they are implicitly public, static and
 * final.
 */
package com.sankuai.android.jarvis;

interface JarvisConstant {

    String PREFIX_JARVIS = "J";
    String PREFIX_SERIAL = "S";

    int MINUTE_SECONDS = 60;
    int DAY_HOURS = 24;
    int DEFAULT_PRIORITY = 1;


    // Default Jarvis pool parameters.
    int DEFAULT_QUEUE_SIZE = 200;
    int DEFAULT_CORE_POOL_SIZE = 20;
    int DEFAULT_MIN_POOL_SIZE = 10;
    int DEFAULT_MAX_POOL_SIZE = 10;

    int DEFAULT_DELAY = 0;

    /**
     * 1 * 60 gives 60 seconds; MAX_IDLE_SECONDS below likewise gives 2 * 60 = 120.
     */
    int DEFAULT_CACHE_SECONDS = 1 * MINUTE_SECONDS;

    /**
     * 20 * 1000 gives 20000 ms.
     */
    int DEFAULT_TIMEOUT_MS = 20 * 1000;
    int DEFAULT_SAMPLE_DELAY_MS = 5000;
    int DEFAULT_INTERVAL_MS = 300;

    int MAX_IDLE_SECONDS = 2 * MINUTE_SECONDS;

    int MAX_TASKS = 200;
    int LARGE_BUFFER_SIZE = 500;
    int MAX_QUEUE_SIZE = 100;
}
