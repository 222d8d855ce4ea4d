package com.meituan.msi.api.setting;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of the setting API, handed to the host's ISettingHandler.
 */
@MsiSupport
public class SettingParam {
}
