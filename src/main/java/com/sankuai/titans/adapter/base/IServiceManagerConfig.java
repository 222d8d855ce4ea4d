/*
 * Read-only set of app identity, user, channel, environment, debug flag and user-agent values.
 */
package com.sankuai.titans.adapter.base;

public interface IServiceManagerConfig {

    String getAppId();

    String getAppSecret();

    String getUserId();

    String getChannel();

    String getEnvironment();

    boolean isDebugMode();

    String getUserAgent();
}
