/*
 * Maps model names, each "navilocatemodels_" plus a suffix, to fixed integer IDs with a string
 * switch. Every non-empty lookup is logged through LoganProxy.w at level 3. Unknown, null or empty
 * names yield -1.
 */
package com.meituan.android.common.pos.utils;

import android.text.TextUtils;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class ModeNameToIdUtil {
    /**
     * The switch compares whole names with equals, so a caller must pass the full prefixed,
     * lower-case name; a bare suffix maps to -1.
     */
    private static final String MODEL_NAME_PREFIX = "navilocatemodels_";
    private static final String YAW_MS_XGB = MODEL_NAME_PREFIX + "yaw_ms_xgb";
    private static final String YAW_2FORKCROSS_XGB = MODEL_NAME_PREFIX + "yaw_2forkcross_xgb";
    private static final String SPEED_ESTIMATION_XGB = MODEL_NAME_PREFIX + "speed_estimation_xgb";
    private static final String ACTIVITY_POS_ACC_GYRO_LR = MODEL_NAME_PREFIX + "activity_pos_acc_gyro_lr";
    private static final String ACTIVITY_POS_ACC_LR = MODEL_NAME_PREFIX + "activity_pos_acc_lr";
    private static final String ACTIVITY_ACC_GYRO_LR = MODEL_NAME_PREFIX + "activity_acc_gyro_lr";
    private static final String ACTIVITY_ACC_LR = MODEL_NAME_PREFIX + "activity_acc_lr";
    private static final String SENSOR_STABILITY_LR = MODEL_NAME_PREFIX + "sensor_stability_lr";
    private static final String MOTION_ACC_GYRO_LR = MODEL_NAME_PREFIX + "motion_acc_gyro_lr";
    private static final String MOTION_ACC_LR = MODEL_NAME_PREFIX + "motion_acc_lr";
    private static final String PARKING_POS_ACC_GYRO_LR = MODEL_NAME_PREFIX + "parking_pos_acc_gyro_lr";
    private static final String PARKING_POS_ACC_LR = MODEL_NAME_PREFIX + "parking_pos_acc_lr";
    private static final String PARKING_POS_LR = MODEL_NAME_PREFIX + "parking_pos_lr";
    private static final String BIKE_SPEED_ESTIMATION_XGB = MODEL_NAME_PREFIX + "bike_speed_estimation_xgb";
    private static final String ACTIVITY_ACC_GYRO_XGB = MODEL_NAME_PREFIX + "activity_acc_gyro_xgb";
    private static final String ACTIVITY_ACC_XGB = MODEL_NAME_PREFIX + "activity_acc_xgb";
    private static final String ACTIVITY_POS_ACC_GYRO_XGB = MODEL_NAME_PREFIX + "activity_pos_acc_gyro_xgb";
    private static final String ACTIVITY_POS_ACC_XGB = MODEL_NAME_PREFIX + "activity_pos_acc_xgb";
    private static final String ELEVATED_CLASSIFY_XGB = MODEL_NAME_PREFIX + "elevated_classify_xgb";

    public static int getModelId(String modelName) {
        // Null or empty names return before the switch, which would throw on null, and before the
        // log, so only non-empty names are logged.
        if (TextUtils.isEmpty(modelName)) {
            return -1;
        }

        int modelId = -1;

        switch (modelName) {
            case YAW_MS_XGB:
                modelId = 1;
                break;
            case YAW_2FORKCROSS_XGB:
                modelId = 2;
                break;
            case SPEED_ESTIMATION_XGB:
                modelId = 3;
                break;
            case ACTIVITY_POS_ACC_GYRO_LR:
                modelId = 4;
                break;
            case ACTIVITY_POS_ACC_LR:
                modelId = 5;
                break;
            case ACTIVITY_ACC_GYRO_LR:
                modelId = 6;
                break;
            case ACTIVITY_ACC_LR:
                modelId = 7;
                break;
            case SENSOR_STABILITY_LR:
                modelId = 8;
                break;
            case MOTION_ACC_GYRO_LR:
                modelId = 9;
                break;
            case MOTION_ACC_LR:
                modelId = 10;
                break;
            case PARKING_POS_ACC_GYRO_LR:
                modelId = 11;
                break;
            case PARKING_POS_ACC_LR:
                modelId = 12;
                break;
            case PARKING_POS_LR:
                modelId = 13;
                break;
            case BIKE_SPEED_ESTIMATION_XGB:
                modelId = 14;
                break;
            // IDs do not follow declaration order: the two ACTIVITY_ACC XGB names get 17 and 18,
            // while the ACTIVITY_POS_ACC XGB names below get 15 and 16. Together the cases cover 1
            // through 19 with no gaps or duplicates.
            case ACTIVITY_ACC_GYRO_XGB:
                modelId = 17;
                break;
            case ACTIVITY_ACC_XGB:
                modelId = 18;
                break;
            case ACTIVITY_POS_ACC_GYRO_XGB:
                modelId = 15;
                break;
            case ACTIVITY_POS_ACC_XGB:
                modelId = 16;
                break;
            case ELEVATED_CLASSIFY_XGB:
                modelId = 19;
                break;
            default:
                // Do Nothing ...
                break;

        }
        // For example, "navilocatemodels_motion_acc_lr" writes "log:
        // navilocatemodels_motion_acc_lr 10" and returns 10.
        String msg = modelName + " " + modelId;
        LoganProxy.w("log: " + msg, 3);
        return modelId;
    }
}
