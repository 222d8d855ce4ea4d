package com.meituan.msc.common.lib;

/**
 * What a white-screen check hands to the {@link IWhiteScreenCheckReporter} registered under
 * {@link IWhiteScreenCheckReporter#REPORTER_NAME}.
 */
public class WhiteScreenCheckParam {
}
