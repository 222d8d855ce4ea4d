package com.dianping.agentsdk.framework;

/**
 * The divider settings that a section adapter gives for one item. The adapters here give none, so
 * the default divider applies.
 */
public class DividerInfo {
}
