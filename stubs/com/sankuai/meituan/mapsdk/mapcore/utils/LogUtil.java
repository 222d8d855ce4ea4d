// Stand-in for the native map renderer SDK: LogUtil
package com.sankuai.meituan.mapsdk.mapcore.utils;

public class LogUtil {
}
