// Stand-in for the native map renderer SDK: MapReport
package com.sankuai.meituan.mapsdk.mapcore.report;

public class MapReport {
}
