package com.sankuai.titans.config;

/**
 * One script-inject item of the container's debug config: the title the debug panel shows and the
 * key its switch reports.
 */
public class DebugSelector {

    public String title;

    public String key;
}
