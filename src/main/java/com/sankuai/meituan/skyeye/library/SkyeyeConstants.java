/*
 * Shared log tag plus module and type keys; each module has a success type and an "other" type,
 * which the monitors use for errors.
 */
package com.sankuai.meituan.skyeye.library;

public interface SkyeyeConstants {

    String TAG = "Bussiness-Monitor";

    String SDK_MODULE = "sdk_skyeye";
    String DATA_CONVERT_MODULE = "data_convert";
    String DATA_CONVERT_SUCCESS_TYPE = "skyeye_data_convert_success";
    String DATA_CONVERT_OTHER_TYPE = "skyeye_data_convert_other";

    String PROTOCOL_JUMP_MODULE = "protocol_jump";
    String PROTOCOL_JUMP_SUCCESS_TYPE = "skyeye_protocol_jump_success";
    String PROTOCOL_JUMP_OTHER_TYPE = "skyeye_protocol_jump_other";
}
