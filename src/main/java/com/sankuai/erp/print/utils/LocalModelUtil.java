/*
 * Resolves a model string, by default Build.MODEL, to a DriverModel and returns it only when that
 * model is marked as a built-in printer.
 */
package com.sankuai.erp.print.utils;

import android.os.Build;

import com.sankuai.erp.core.bean.DriverModel;

/**
 * 本地机型工具类
 *
 */
public class LocalModelUtil {

    /***
     * 根据android.os.Build.MODEL 获取内置打印机型
     */
    public static DriverModel getLocalModel() {
        return getInnerModel(Build.MODEL);
    }

    public static DriverModel getInnerModel(String modelStr) {
        DriverModel model = DriverModel.fromModel(modelStr);
        // Callers get null, never a non-inner model, whenever isInner() is false.
        if (model.isInner()) {
            return model;
        }
        return null;
    }
}
