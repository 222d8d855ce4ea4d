/*
 * Identity that every monitor exposes: the module name and business name used for SkyeyeCenter
 * reports.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

public interface IPassportMonitor {

    String getName();

    String getBizName();
}
