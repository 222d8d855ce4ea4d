package com.dianping.picassocontroller.monitor;

/**
 * The performance anchors of one view-controller compute (see PerformanceAnchor); a compute input holds one.
 */
public class AnchorEntry {
}
