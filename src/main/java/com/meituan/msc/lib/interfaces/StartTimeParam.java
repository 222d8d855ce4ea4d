package com.meituan.msc.lib.interfaces;

/**
 * What a navigation start hands to the {@link IMSCNavigationReporter} registered under
 * {@link IMSCNavigationReporter#NAVIGATION_START_TIME_REPORTER}.
 */
public class StartTimeParam {
}
