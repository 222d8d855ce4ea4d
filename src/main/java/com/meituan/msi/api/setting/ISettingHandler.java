/*
 * Declares one handler for setting requests and one for setting updates, each taking a
 * SettingParam and MsiContext and returning a boolean.
 */
package com.meituan.msi.api.setting;

import com.meituan.msi.bean.MsiContext;

public interface ISettingHandler {
    boolean handleSetting(SettingParam settingParam, MsiContext msiContext);
    boolean handleSettingUpdate(SettingParam settingParam, MsiContext msiContext);
}
