/*
 * Numeric log levels, from verbose at -1 up to error at 3; a higher value means more severe.
 */
package com.sankuai.meituan.mtplayer.streamlake.engine;

public class StreamLakeLogLevelConstants {
    public static int LEVEL_VERBOSE = -1;
    public static int LEVEL_DEBUG = 0;
    public static int LEVEL_INFO = 1;
    public static int LEVEL_WARN = 2;
    public static int LEVEL_ERROR = 3;
}
